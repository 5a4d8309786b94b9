/*
 * Serializable billing state where every field has a default, so any missing key decodes as false,
 * null or empty.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class BillingStatus(
    val configured: Boolean = false,
    val priceLabel: String? = null,
    val status: String = "",
    val cancelling: Boolean = false,
    val currentEnd: String? = null,
    val trialEnd: String? = null,
)
