/*
 * Describes a serializable authentication reply whose fields all have defaults, so
 * kotlinx.serialization decodes input that omits any of these keys.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val ok: Boolean = true,
    val user: User? = null,
    val school: School? = null,
    val message: String? = null,
    val emailFailed: Boolean = false,
    val pendingParentConsent: Boolean = false,
    val parentEmail: String? = null,
    val error: String? = null,
)
