/*
 * Decodes a signup OTP reply; absent JSON keys fall back to ok true, sent false, and null for the
 * rest.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class SignupStudentOtpResponse(
    val ok: Boolean = true,
    val sent: Boolean = false,
    val email: String? = null,
    val minor: Boolean? = null,
    val error: String? = null
)
