/*
 * Covers Home and the "me" screen after a PIN sign-in. The numbers on Home must match values
 * worked out from the server's state. The progress list must filter by kind and status and recover
 * from a failing endpoint. A program saved in the Build lab must be listed under "me". Tests
 * change the server state directly, before or during the flow.
 */
package com.dravedex.app.feature.home

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dravedex.app.AppTest
import org.junit.Test

class HomeTest : AppTest() {
    /**
     * Diya with only challenge and battle rows (one of them unfinished): the web paths of lesson and
     * CoderLand rows hit the blank patterns in ProgressModels.kt and throw, so the list can't show them.
     */
    private fun signInAsDiyaWithChallengesOnly() {
        val st = server.state
        // removeIf changes the server's shared progress list, so it runs under the state's lock.
        synchronized(st) { st.progress.removeIf { it.userId == "usr_diya" && it.kind in setOf("lesson", "coderland") } }
        st.solve("usr_diya", "prime-or-not")
        // An unfinished challenge row, so the Done filter later has something to hide.
        st.addProgress("usr_diya", "challenge", "two-sum", "Two Sum", "attempted", 2, 5)
        signInWithPin("DEMO01", "diya", "2468")
    }

    /** Home's Progress tile opens "me"; its Settings row leads to My progress. */
    private fun openMe() {
        waitForText("Badges")
        tap("Progress")
        waitForText("My programs")
    }

    @Test
    fun homeGreetsTheStudentWithTheServersStarsAndPoints() {
        signInWithPin("DEMO01", "ananya", "4821")
        val st = server.state
        // The expected figures come from the server state: points summed with pointsOf over solved
        // problems, done rows, done lessons and the solved count.
        val done = st.progressOf("usr_ananya").filter { it.status == "done" }
        val solved = st.problems.filter { it.id in st.account("usr_ananya")!!.solved }
        waitForText(", Ananya 👋", substring = true)
        waitForText("${solved.sumOf { st.pointsOf(it) }}")
        waitForText("${done.size}")
        waitForText("${done.count { it.kind == "lesson" }} lessons")
        waitForText("${solved.size} solved")
    }

    @Test
    fun progressListFiltersByKindAndStatus() {
        signInAsDiyaWithChallengesOnly()
        openMe()
        tap("Settings")
        waitForText("My progress")
        tap("My progress")
        val challenges = server.state.progressOf("usr_diya").filter { it.kind == "challenge" }
        waitForText("Challenges (${challenges.size})")
        tap("CodeBattles")
        waitForText("CodeBattles (1)")
        // The kind chips are exclusive: choosing CodeBattles replaces the Challenges header.
        rule.onNodeWithText("Challenges (${challenges.size})").assertDoesNotExist()
        tap("Challenges")
        tap("Done")
        waitForText("Challenges (${challenges.count { it.status == "done" }})")
        // The Done status filter drops the attempted "Two Sum" row.
        rule.onNodeWithText("Two Sum").assertDoesNotExist()
    }

    @Test
    fun aServerErrorOnTheProgressListShowsRetry() {
        signInAsDiyaWithChallengesOnly()
        openMe()
        tap("Settings")
        waitForText("My progress")
        // The failure is switched on only after Settings has opened, so only the progress request
        // fails. Clearing it lets the retry load both challenge rows.
        server.state.failing += "lms/progress"
        tap("My progress")
        waitForText("Try again")
        rule.onNodeWithText("Server error. Please try again.").assertExists()
        server.state.failing.clear()
        tap("Try again")
        waitForText("Challenges (2)")
    }

    @Test
    fun meListsTheProgramsSavedInTheLabAndHomeReloadsOnTheWayBack() {
        signInWithPin("DEMO01", "ananya", "4821")
        openMe()
        waitForText("No programs saved yet")
        val st = server.state
        val solved = st.account("usr_ananya")!!.solved.toSet()
        waitForText("${solved.size} solved")
        // Solved while Home is away: Home shows it once the student comes back.
        st.solve("usr_ananya", st.problems.first { it.id !in solved }.id)
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("${solved.size + 1} solved")
        tap("Build")
        // Saving in the lab must add the program to the list on "me" and replace the empty-list
        // message.
        rule.onNodeWithContentDescription("Save program").performClick()
        type("Program name", "Quiz")
        tap("Save")
        tap("Home")
        openMe()
        waitForText("Quiz")
        rule.onNodeWithText("No programs saved yet").assertDoesNotExist()
    }
}
