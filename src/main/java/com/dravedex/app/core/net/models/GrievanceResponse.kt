/*
 * Holds a serializable grievance reply; an absent ok defaults to true and an absent ticketId to an
 * empty string.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceResponse(
    val ok: Boolean = true,
    val ticketId: String = ""
)
