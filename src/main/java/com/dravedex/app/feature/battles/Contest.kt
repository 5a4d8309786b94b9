package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

/**
 * Today's contest. status is "upcoming", "live" or "ended"; serverNow is the server's clock when it
 * answered, which [ContestClock] turns into an offset for the countdown.
 */
@Serializable
data class Contest(
    val contestId: String = "",
    val status: String = "upcoming",
    val startMs: Long = 0L,
    val endMs: Long = 0L,
    val serverNow: Long = 0L,
    val durationMin: Int = 0,
    val slots: List<ContestSlot> = emptyList(),
)
