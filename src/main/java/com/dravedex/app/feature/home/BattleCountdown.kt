package com.dravedex.app.feature.home

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Countdown to the next daily battle, which opens at **20:00 IST**.
 */
object BattleCountdown {

    /** Daily battle opening hour, IST. */
    const val START_HOUR = 20

    /**
     * Region id rather than a fixed offset, so all date math follows the zone's own rules.
     */
    val IST: ZoneId = ZoneId.of("Asia/Kolkata")

    /** Next battle-opening moment in IST; moves to tomorrow once today's opening has passed. */
    fun nextStart(now: Instant): ZonedDateTime {
        var time = now.atZone(IST).toLocalDate().atTime(LocalTime.of(START_HOUR, 0))
            .atZone(IST)
        // Exactly 20:00 counts as passed, so the countdown never returns zero; it jumps to a full
        // day.
        if (!time.toInstant().isAfter(now)) {
            time = time.plusDays(1)
        }
        return time
    }

    /** Remaining time until the next battle opens. */
    fun remaining(now: Instant): Duration =
        Duration.between(now, nextStart(now).toInstant())

    /** Compact label: "1h 05m" / "9m 42s", floored at zero. */
    fun format(d: Duration): String {
        // A negative duration would print as "-1m -05s"; clamping shows "0m 00s" instead.
        val total = d.seconds.coerceAtLeast(0)
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        // 3725 s gives "1h 02m"; 582 s gives "9m 42s", seconds dropped once hours appear.
        return if (h > 0) "%dh %02dm".format(h, m) else "%dm %02ds".format(m, s)
    }

    private fun today(now: Instant): LocalDate = now.atZone(IST).toLocalDate()
}
