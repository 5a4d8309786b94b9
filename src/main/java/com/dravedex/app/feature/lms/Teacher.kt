/*
 * Declares a serializable teacher record with defaults for every field.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class Teacher(
    val userId: String = "",
    val name: String = "",
    val email: String? = null,
)
