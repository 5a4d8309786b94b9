/*
 * Checks that each role reaches its wellbeing area from its own start screen. The student and the
 * principal each end on a specific web page, confirmed through the WebView shadow's last loaded
 * URL, and the teacher's class trends view must show no safeguarding setup entry.
 */
package com.dravedex.app.feature.yourspace

import androidx.compose.ui.test.onNodeWithText
import com.dravedex.app.AppTest
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class YourSpaceTest : AppTest() {
    /**
     * This polls for up to 10 seconds until a WebView exists and its last loaded URL is exactly
     * url. A missing WebView compares as null, so the wait simply goes on.
     */
    private fun waitForPage(url: String) = rule.waitUntil(10_000) {
        webView()?.let { shadowOf(it).lastLoadedUrl } == url
    }

    @Test
    fun aStudentOpensTheirCheckInFromHome() {
        signInWithPin("DEMO01", "ananya", "4821")
        waitForText("Feelings")
        tap("YourSpace")
        waitForText("A private check-in, only for you")
        tap("How are you feeling?")
        waitForPage("https://lessonhub.example/yourspace/#feelings")
    }

    @Test
    fun thePrincipalSeesSafeguardingSetup() {
        signInWithEmail("principal@sunrise.example", "principal-pass")
        waitForText("YourSpace · wellbeing")
        tap("YourSpace · wellbeing")
        waitForText("Safeguarding setup")
        tap("Safeguarding setup")
        waitForPage("https://lessonhub.example/yourspace/?tab=setup")
    }

    @Test
    fun aTeacherSeesNoPrincipalOnlyArea() {
        signInWithEmail("teacher@sunrise.example", "teacher-pass")
        waitForText("Classes")
        tap("Classes")
        waitForText("YourSpace · class trends")
        tap("YourSpace · class trends")
        waitForText("Class trends")
        rule.onNodeWithText("Safeguarding setup").assertDoesNotExist()
    }
}
