package com.dravedex.app

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStandIn
import stubs.StubServer

/** The stubs server for this JVM; the app is pointed at it before DravedexApp starts. */
object TestBackend {
    val server: StubServer by lazy {
        AndroidKeyStoreStandIn.install()
        // The property is set from the started server, so it carries the address the server
        // actually bound.
        StubServer.start().also { System.setProperty("dravedex.baseUrl", it.baseUrl) }
    }
}

/** The first WebView in this view's tree. */
fun View.webView(): WebView? =
    this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

/** A job test: MainActivity as the app starts it, against a freshly seeded stubs server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: StubServer get() = TestBackend.server

    /**
     * Order 0 runs before the activity rule, so each test's MainActivity starts against freshly
     * seeded data.
     */
    @get:Rule(order = 0)
    val freshServer = object : ExternalResource() {
        override fun before() = server.reset()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Waits until [text] shows (the app talks to the server on other threads). */
    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        try {
            rule.waitUntil(timeoutMs) {
                // The unmerged tree is searched so text inside merged nodes, such as a button's
                // label, still matches.
                rule.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            // On timeout, every text in the tree is gathered level by level and put into the
            // failure message.
            val shown = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
                generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                    .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            }
            throw AssertionError("\"$text\" never showed; the screen shows: $shown", e)
        }
    }

    /** The WebView on the activity's screen, if one shows. */
    fun webView(): WebView? = rule.activity.window.decorView.webView()

    fun type(label: String, value: String) {
        // The field is found by its label text. If two editable nodes match, onNode fails.
        rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(value)
    }

    /** Clicks the node showing [text] (also when it is scrolled out of view). */
    fun tap(text: String, substring: Boolean = false) {
        rule.onNode(hasText(text, substring = substring) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    }

    fun signInWithPin(code: String, username: String, pin: String) {
        // This waits for the login screen before typing into it.
        waitForText("Continue")
        type("School code", code)
        type("Username", username)
        type("PIN", pin)
        tap("Continue")
    }

    fun signInWithEmail(email: String, password: String) {
        waitForText("Continue")
        // This switches the login form to email before the email fields can be typed into.
        tap("Email")
        type("Email", email)
        type("Password", password)
        tap("Continue")
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Touching the lazy server here starts it before any rule or test in the class runs.
            TestBackend.server
        }
    }
}
