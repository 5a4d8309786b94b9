package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

/**
 * Reply for today's contest. Keys the app doesn't use are ignored when decoding.
 */
@Serializable
data class TodayResponse(
    val ok: Boolean = true,
    val contest: Contest,
    /** Solved flags for this user; null when not sent. */
    val mySolved: List<Boolean>? = null,
)
