package com.dravedex.app.feature.ai

import kotlinx.serialization.Serializable

/** The next in-progress destination + what's still missing. */
@Serializable
data class AiNextUp(
    val id: String,
    val emoji: String = "",
    val name: String = "",
    val missing: Int = 0,
    val hint: String = "",
)
