package com.dravedex.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The start as a phone runs it: sign-in to the role's home, the kept session, expiry, Codu. */
class StartTest : AppTest() {
    private fun principalHome() {
        signInWithEmail("principal@sunrise.example", "principal-pass")
        waitForText("Sunrise Public School", substring = true)
    }

    @Test
    fun thePrincipalSignsInWithEmailAndTheSessionSurvivesARestart() {
        principalHome()
        val principal = server.state.accountByEmail("principal@sunrise.example")!!
        assertEquals(1, server.state.sessionsOf(principal.userId).size)
        // A new process: the container is rebuilt from the stored cookie, then the launcher starts again.
        rule.activity.finish()
        AppContainer.init(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Sunrise Public School", substring = true)
        }
    }

    @Test
    fun aRejectedSessionSignsOutToLogin() {
        principalHome()
        server.state.endSessionsOf(server.state.accountByEmail("principal@sunrise.example")!!.userId)
        tap("Teachers")
        waitForText("Continue")
        assertTrue(!AppContainer.session.hasSessionCookie)
    }

    @Test
    fun coduAnswersAQuestion() {
        principalHome()
        rule.onNode(hasContentDescription("Ask Codu, your coding buddy")).performSemanticsAction(SemanticsActions.OnClick)
        type("Ask Codu anything…", "How do loops work?")
        rule.onNode(hasContentDescription("Send")).performSemanticsAction(SemanticsActions.OnClick)
        waitForText("You asked: \"How do loops work?\"", substring = true)
    }
}
