/*
 * Serializable reply in which missing keys decode to their defaults: ok becomes true and the other
 * fields null.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val ok: Boolean = true,
    val user: User? = null,
    val school: School? = null,
    val billing: Billing? = null,
    val error: String? = null,
)
