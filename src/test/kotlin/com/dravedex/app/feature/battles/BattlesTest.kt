/*
 * Drives the battles screen with the server clock pinned through serverAt, so contest state
 * depends only on server time in India's zone. Tests change the server's solves after sign-in,
 * then switch boards, levels and plans. They check ranking, filtering, the live contest card and
 * the trial lock.
 */
package com.dravedex.app.feature.battles

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import com.dravedex.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.StubState
import java.time.LocalDate

/** J20: the battles screen against the stubs server. */
class BattlesTest : AppTest() {
    /** Puts the server's clock at [hour]:[minute] India time today. */
    private fun serverAt(hour: Int, minute: Int) {
        // Today's IST date at the given time, as epoch ms. The clock lambda returns this same
        // value on every call, so server time never advances during the test.
        val t = LocalDate.now(StubState.IST).atTime(hour, minute).atZone(StubState.IST).toInstant().toEpochMilli()
        server.state.clock = { t }
    }

    private fun scrollTo(text: String) =
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    private fun openBattles() {
        waitForText("Battle")
        tap("Battle")
        waitForText("Tonight's contest")
    }

    @Test
    fun boardReranksForAllTimeAndLevelsFilterProblems() {
        serverAt(10, 0)
        signInWithPin("DEMO01", "ananya", "4821")
        openBattles()
        scrollTo("National")
        waitForText("#1 Diya N. · 300 pts · 2 solved")
        // These solves land after the board has loaded; the "All time" view must still show them.
        server.state.solve("usr_vihaan", "prime-or-not")
        server.state.solve("usr_vihaan", "factorial")
        tap("All time")
        waitForText("#1 Vihaan R. · 1000 pts · 4 solved")
        rule.onNodeWithText("#3 Ananya I. (you) · 500 pts · 4 solved").assertExists()
        assertEquals(4, server.state.account("usr_vihaan")!!.solved.size)

        scrollTo("Double It")
        scrollTo("Level 5")
        tap("Level 5")
        scrollTo("Balanced Brackets")
        // The Level 5 filter removes "Double It" from the problem list.
        rule.onNodeWithText("Double It").assertDoesNotExist()
    }

    @Test
    fun contestCardFollowsTheServerClock() {
        serverAt(20, 15)
        signInWithPin("DEMO01", "ananya", "4821")
        openBattles()
        // The device's own clock is elsewhere: the countdown runs on the server's (about 45 minutes left).
        waitForText("Live now · ends in 44m", substring = true)
        // The first of today's contest problems, by IST date, must show as solved, matching the
        // account's solved set.
        val slot1 = server.state.contestProblems(LocalDate.now(StubState.IST)).first()
        rule.onNodeWithText("1. ${slot1.title} · Level 1 · 100 pts · Solved").assertExists()
        assertTrue(slot1.id in server.state.account("usr_ananya")!!.solved)
    }

    @Test
    fun aTrialStudentsLockedProblemShowsTheLockSheet() {
        signInWithEmail("meera.joshi@learner.example", "learner-pass")
        openBattles()
        scrollTo("Sum of Digits")
        tap("Sum of Digits")
        waitForText("This problem is locked on the free plan.")
        assertTrue(server.state.isTrial(server.state.account("usr_meera")!!))
    }
}
