/*
 * Serializable billing state, where absent fields take their defaults.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class Billing(
    val independent: Boolean = false,
    val plan: String? = null,
    val planExpiry: String? = null
) {
    /**
     * True for null or any plan except exactly "active".
     */
    val isTrial: Boolean get() = plan != "active"
}
