/*
 * Request body with required email and code; password may be omitted and then defaults to null.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class SignupStudentRequest(
    val email: String,
    val code: String,
    val password: String? = null
)
