/*
 * Carries a principal's signup details: school, name, email and password, serializable through
 * kotlinx.serialization.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class SignupPrincipalRequest(
    val school: String,
    val name: String,
    val email: String,
    val password: String
)
