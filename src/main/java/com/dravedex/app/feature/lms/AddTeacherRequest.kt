package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

/** Request body for adding a teacher: { name, email, password }. */
@Serializable
data class AddTeacherRequest(
    val name: String,
    val email: String,
    val password: String,
)
