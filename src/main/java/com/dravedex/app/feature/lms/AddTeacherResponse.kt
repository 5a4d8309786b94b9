/*
 * Serializable add-teacher reply; missing fields default to ok true and null teacher and error.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class AddTeacherResponse(
    val ok: Boolean = true,
    val teacher: Teacher? = null,
    val error: String? = null,
)
