/*
 * Serializable login body whose fields all default to null, so callers fill only the fields they
 * use.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val code: String? = null,
    val username: String? = null,
    val pin: String? = null,
    val email: String? = null,
    val password: String? = null,
)
