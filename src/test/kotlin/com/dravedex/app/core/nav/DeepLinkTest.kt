/*
 * Tests that a lesson https link resolves only to MainActivity. It then checks that relaunching a
 * backgrounded app with that link, while a student is signed in, loads the exact link in the app's
 * WebView.
 */
package com.dravedex.app.core.nav

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.dravedex.app.AppTest
import com.dravedex.app.MainActivity
import com.dravedex.app.webView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Runs under AppTest, so the server is reset and MainActivity has started before the test body
 * runs.
 */
class DeepLinkTest : AppTest() {
    @Test
    fun aSignedInStudentOpensALessonLinkInTheApp() {
        val lesson = Uri.parse("https://lessonhub.example/learn/g06/w02/")
        val browsable = Intent(Intent.ACTION_VIEW, lesson).addCategory(Intent.CATEGORY_BROWSABLE)
        val handlers = rule.activity.packageManager.queryIntentActivities(browsable, 0)
        // Exactly one handler must match the browsable intent, and it must be MainActivity.
        assertEquals(listOf(MainActivity::class.java.name), handlers.map { it.activityInfo.name })

        signInWithPin("DEMO01", "ananya", "4821")
        // "Feelings" appearing marks the student's home as loaded, so the session is in memory
        // before the link arrives.
        waitForText("Feelings")
        // The app goes to the background; the link starts it again while the session is loaded.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // Copying the intent keeps its data and category, and setClass makes it explicit so this
        // exact activity is launched.
        ActivityScenario.launch<MainActivity>(Intent(browsable).setClass(rule.activity, MainActivity::class.java)).use { scenario ->
            rule.waitUntil(10_000) {
                var url: String? = null
                // onActivity runs on the main thread. lastLoadedUrl comes from the WebView's
                // Robolectric shadow and is polled until it equals the full link.
                scenario.onActivity { url = it.window.decorView.webView()?.let { w -> shadowOf(w).lastLoadedUrl } }
                url == lesson.toString()
            }
        }
    }
}
