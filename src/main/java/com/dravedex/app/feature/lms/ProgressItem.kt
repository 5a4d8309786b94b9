package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

/** Per-item progress row. */
@Serializable
data class ProgressItem(
    val kind: String = "",
    val refId: String = "",
    val title: String? = null,
    val status: String = "",
    val score: Int? = null,
    val total: Int? = null,
    val updatedAt: String? = null,
)
