/*
 * Serializable billing reply; missing fields default to ok true and null billing and error.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class BillingResponse(
    val ok: Boolean = true,
    val billing: BillingStatus? = null,
    val error: String? = null,
)
