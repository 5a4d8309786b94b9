package com.dravedex.app.feature.ai

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.dravedex.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J18–J19: a student picks an AI project for the grade and builds it on the bench. */
class AiStudioTest : AppTest() {
    /** The bench keeps the last build count for the process; each test starts as a new process. */
    @Before
    fun newProcess() {
        // Both fields are reset, or a count or request left by the previous test would leak into
        // this one.
        AiBenchHolder.lastUsed = 0
        AiBenchHolder.request = null
    }

    /** Signs in and opens the studio from Home's "AI Studio" tile (the "home" route, issue 9). */
    private fun openStudio(code: String, user: String, pin: String) {
        signInWithPin(code, user, pin)
        waitForText("AI Studio")
        tap("AI Studio")
    }

    /** Scrolls the project list to the card showing [text] and taps it when [click]. */
    private fun find(text: String, click: Boolean = false) {
        // The list composes only the cards near the screen, so the card is scrolled into the tree
        // before it is looked up or tapped.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text, substring = true))
        if (click) tap(text, substring = true)
    }

    /**
     * Builds are counted per user and server day under the key "userId|day". A missing key reads
     * as 0.
     */
    private fun builds(userId: String) = server.state.buildsByDay["$userId|${server.state.today()}"] ?: 0

    /** The HTML the bench's preview WebView was last given. */
    private fun previewHtml(): String {
        // Waits for composition first, so the WebView has been handed the newest HTML.
        rule.waitForIdle()
        return shadowOf(webView()!!).lastLoadDataWithBaseURL.data
    }

    @Test
    fun aStudentPicksAProjectAndBuildsIt() {
        openStudio("DEMO01", "ananya", "4821")
        waitForText("You've unlocked 3 of 4 builds")
        // Weeks 5 and 6 are not done yet, so Space Dodge is still a mystery build.
        find("Finish Week 5 (Grade 6) and Week 6 (Grade 6) to unlock 🚀 Space Dodge!")
        find("Talking Robot", click = true)
        waitForText("Make it yours! Tap what you like, then press Build.")
        tap("Silly", substring = true)
        tap("Build it ✨")
        // The counter reaching 1 marks the build as finished. The longer timeout covers the
        // request and its reply.
        waitForText("1 / 40 builds today", timeoutMs = 20_000)
        val first = previewHtml()
        assertTrue(first.contains("<h1>Talking Robot</h1>") && first.contains("Silly (with funny words)"))
        assertTrue(first.contains("CodeShaala sound kit"))

        type("Tell me what to change", "Make it pink")
        tap("Send")
        waitForText("2 / 40 builds today", timeoutMs = 20_000)
        // The second prompt carried the first build's code, so the stand-in made version 2 of it.
        assertTrue(previewHtml().let { it.contains("stub build 2") && it.contains("Make it pink") })
        // Both the first build and the follow-up count against the daily total.
        assertEquals(2, builds("usr_ananya"))
    }

    @Test
    fun withAiConsentOffTheBenchSendsNothing() {
        openStudio("DEMO01", "vihaan", "7305")
        waitForText("AI help is turned off")
        find("Talking Robot", click = true)
        tap("Build it ✨")
        // With consent off the counter stays at 0, no follow-up box appears, and the server
        // records no build.
        waitForText("0 / 40 builds today")
        rule.waitForIdle()
        assertTrue(rule.onAllNodes(hasText("Tell me what to change")).fetchSemanticsNodes().isEmpty())
        assertEquals(0, builds("usr_vihaan"))
    }

    @Test
    fun aFailedBuildCanBeTriedAgain() {
        // The build endpoint is made to fail, so picking a card shows the retry button. Clearing
        // the failure lets the retry succeed.
        server.state.failing += "studio/build"
        openStudio("DEMO01", "ananya", "4821")
        waitForText("You've unlocked 3 of 4 builds")
        find("Guess My Number", click = true)
        waitForText("Try again")
        server.state.failing.clear()
        tap("Try again")
        waitForText("1 / 40 builds today", timeoutMs = 20_000)
        // Only the retry that succeeded is counted.
        assertEquals(1, builds("usr_ananya"))
    }

    @Test
    fun theDailyLimitStopsTheBuild() {
        // A limit of zero refuses the very first build.
        server.state.dailyBuildLimit = 0
        openStudio("DEMO01", "ananya", "4821")
        waitForText("You've unlocked 3 of 4 builds")
        find("Guess My Number", click = true)
        waitForText("You have used all your builds for today. Come back tomorrow!")
        assertEquals(0, builds("usr_ananya"))
    }
}
