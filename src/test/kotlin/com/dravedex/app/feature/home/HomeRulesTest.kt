/*
 * Tests Home's pure helpers. BattleCountdown gives the time until the next 8 PM India time and
 * formats it as "h mm" or "m ss". The other helpers give kind labels, date formatting and track
 * names by grade.
 */
package com.dravedex.app.feature.home

import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HomeRulesTest {
    @Test
    fun battleCountdownRunsToEightPmIndiaTime() {
        val at = { h: Int, m: Int -> LocalDate.of(2026, 1, 5).atTime(h, m).atZone(BattleCountdown.IST).toInstant() }
        assertEquals(Duration.ofMinutes(30), BattleCountdown.remaining(at(19, 30)))
        // At exactly 20:00 the countdown targets the next day's start, so a full day remains.
        assertEquals(Duration.ofDays(1), BattleCountdown.remaining(at(20, 0)))
        assertEquals("1h 02m", BattleCountdown.format(Duration.ofSeconds(3725)))
        assertEquals("9m 42s", BattleCountdown.format(Duration.ofSeconds(582)))
        // A negative duration is shown as zero.
        assertEquals("0m 00s", BattleCountdown.format(Duration.ofSeconds(-5)))
    }

    @Test
    fun labelsDatesAndTracks() {
        assertEquals("CodeBattles", kindLabel("battle"))
        assertEquals("Quiz", kindLabel("quiz"))
        // An evening UTC timestamp comes out as the next calendar day, and a bare date with no
        // time gives null.
        assertEquals("5 Jan 2026", formatDate("2026-01-04T20:00:00Z"))
        assertNull(formatDate("2026-01-04"))
        // Grades outside the tracks, 0 and 13 here, give null.
        assertEquals(listOf(null, "Foundations", "Builders", "Coders", "Pro", null), listOf(0, 3, 4, 8, 12, 13).map(::trackName))
    }
}
