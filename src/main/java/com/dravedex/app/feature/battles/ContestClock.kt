package com.dravedex.app.feature.battles

/** Keeps the contest countdown on the server's clock rather than the device's. */
object ContestClock {
    /** What to add to the device's time to get the server's time. */
    fun offset(serverNow: Long, nowMs: Long): Long = serverNow - nowMs
}
