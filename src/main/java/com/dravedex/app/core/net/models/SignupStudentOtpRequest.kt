/*
 * Holds a student's signup details as a serializable request object, and by default registers the
 * student as independent.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

/**
 * Decoding can leave out any field that has a default, but name and email must be present.
 */
@Serializable
data class SignupStudentOtpRequest(
    val name: String,
    val email: String,
    val phone: String? = null,
    val schoolName: String? = null,
    val grade: String? = null,
    val dob: String = "",
    val parentName: String = "",
    val parentEmail: String = "",
    val purposes: List<String> = emptyList(),
    val acceptNotice: Boolean = false,
    val registerIndependent: Boolean = true
)
