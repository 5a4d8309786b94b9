/*
 * Holds three AppTest extension helpers that other test files import (reaching Settings from home,
 * tapping a dialog's button, signing in again) and the Settings tests that use them. The tests
 * cover system bar appearance across an activity recreate, the help chat, log out, and password
 * change checked against server.state. They also cover a recreate while a request is held in
 * flight, the URL a legal page loads in the WebView, and the contest reminder's alarm.
 */
package com.dravedex.app.feature.settings

import android.Manifest
import android.app.AlarmManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import com.dravedex.app.AppTest
import com.dravedex.app.feature.battles.ContestReminder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** From the signed-in student's home to Settings, the way a person goes (home → me → Settings). */
fun AppTest.openSettings() {
    // The profile entry is matched by the label of its click action, not by text, so renaming that
    // label breaks every test that opens Settings.
    val profile = SemanticsMatcher("opens my profile") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "Open my profile" }
    rule.waitUntil(10_000) { rule.onAllNodes(profile).fetchSemanticsNodes().isNotEmpty() }
    rule.onNode(profile).performSemanticsAction(SemanticsActions.OnClick)
    // This waits for the Settings entry to appear before tapping it.
    waitForText("Settings")
    tap("Settings")
    // "Privacy & data" showing confirms that the Settings screen has opened before the caller
    // continues.
    waitForText("Privacy & data")
}

/** Taps the last clickable node showing [text] (the button of a dialog open over the screen). */
fun AppTest.tapLast(text: String) {
    rule.onAllNodes(hasText(text) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
}

/** Signs in on the sign-in page that log out and account deletion open on its Email tab. */
fun AppTest.signInAgain(email: String, password: String) {
    waitForText("Continue")
    type("Email", email)
    type("Password", password)
    tap("Continue")
}

class SettingsJobsTest : AppTest() {
    /** The bars follow the theme MainActivity picks (dark icons on the light theme). */
    private fun lightBars(): Boolean {
        rule.waitForIdle()
        // Idling first lets a theme change reach the window before the insets controller's
        // light-status-bar flag is read.
        return WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView).isAppearanceLightStatusBars
    }

    @Test
    fun theSystemThemeFollowsALightPhoneAndDarkSurvivesARestart() {
        signInWithPin("DEMO01", "ananya", "4821")
        openSettings()
        // The phone starts light, so the default theme gives light bars. Dark must flip them, and
        // after the recreate they must stay dark, which shows the choice is stored outside the
        // activity.
        assertTrue(lightBars())
        tap("Dark")
        rule.waitUntil(5_000) { !lightBars() }
        rule.activityRule.scenario.recreate()
        rule.waitUntil(5_000) { !lightBars() }
    }

    @Test
    fun helpChatAnswersAStudentsQuestion() {
        signInWithPin("DEMO01", "ananya", "4821")
        openSettings()
        tap("Help chat")
        type("Ask Codu anything…", "What is a variable?")
        rule.onNode(hasContentDescription("Send")).performSemanticsAction(SemanticsActions.OnClick)
        // The reply repeats the question, which is what the substring match looks for.
        waitForText("You asked: \"What is a variable?\"", substring = true)
    }

    @Test
    fun logOutReturnsToSignInAndEndsTheSession() {
        signInWithPin("DEMO01", "ananya", "4821")
        openSettings()
        tap("Log out")
        // The PIN account's confirmation text mentions code, username and PIN.
        waitForText("You'll need your school code, username and PIN to sign in again.")
        tapLast("Log out")
        waitForText("Continue")
        // Logging out must leave no session on the server, not just return to the sign-in screen.
        assertTrue(server.state.sessions.isEmpty())
    }

    @Test
    fun changePasswordRefusesAWrongOneThenSignsInWithTheNewOne() {
        signInWithEmail("meera.joshi@learner.example", "learner-pass")
        openSettings()
        tap("Change password")
        type("Current password", "wrong-pass")
        type("New password", "fresh-pass-1")
        type("Confirm new password", "fresh-pass-1")
        tapLast("Change password")
        waitForText("Current password is wrong.")
        // The wrong password is replaced rather than appended to.
        rule.onNode(hasSetTextAction() and hasText("Current password")).performTextReplacement("learner-pass")
        tapLast("Change password")
        waitForText("Password changed. Other devices have been signed out.")
        assertEquals("fresh-pass-1", server.state.accountByEmail("meera.joshi@learner.example")!!.password)
        tap("Log out")
        tapLast("Log out")
        // Signing in with the new password and reaching Settings again proves the change works end
        // to end.
        signInAgain("meera.joshi@learner.example", "fresh-pass-1")
        openSettings()
    }

    @Test
    fun aRotationWhileThePasswordIsSavingLeavesTheDialogUsable() {
        signInWithEmail("meera.joshi@learner.example", "learner-pass")
        openSettings()
        tap("Change password")
        type("Current password", "learner-pass")
        type("New password", "fresh-pass-1")
        type("Confirm new password", "fresh-pass-1")
        // The server answers nothing while the test holds its state, so the request stays in flight.
        synchronized(server.state) {
            tapLast("Change password")
            waitForText("Saving…")
            // The activity is rebuilt while the request is still pending. Cancel must still be
            // enabled, and the dialog must close even though no reply has arrived.
            rule.activityRule.scenario.recreate()
            rule.onNode(hasText("Cancel") and hasClickAction()).assertIsEnabled().performClick()
            rule.waitUntil(5_000) { rule.onAllNodes(hasText("Confirm new password")).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun aboutOpensALegalPage() {
        signInWithPin("DEMO01", "ananya", "4821")
        openSettings()
        tap("About Tinkerlab")
        waitForText("Terms of Use")
        tap("Terms of Use")
        rule.waitUntil(5_000) { webView() != null }
        // The legal page opens in an in-app WebView, and the shadow's lastLoadedUrl shows the
        // exact address it loaded.
        assertEquals("https://lessonhub.example/terms/", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun theContestReminderSwitchesOnAndOff() {
        // The notification permission is granted first, so switching the reminder on is not held
        // up by a permission prompt.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signInWithPin("DEMO01", "ananya", "4821")
        openSettings()
        val alarms = shadowOf(rule.activity.getSystemService(AlarmManager::class.java))
        tap("CodeBattle reminder (8 PM)")
        rule.waitForIdle()
        assertTrue(ContestReminder.isEnabled(rule.activity))
        // Switching on schedules exactly one alarm, and switching off must cancel it, leaving no
        // next alarm.
        assertEquals(1, alarms.scheduledAlarms.size)
        tap("CodeBattle reminder (8 PM)")
        rule.waitForIdle()
        assertFalse(ContestReminder.isEnabled(rule.activity))
        assertNull(alarms.nextScheduledAlarm)
    }
}
