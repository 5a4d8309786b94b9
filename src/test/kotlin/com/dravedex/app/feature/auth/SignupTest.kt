/*
 * Walks the sign-up flow on screen. openForm answers the school question, triggers the
 * required-field check, then fills in name, email and birth date. Each test then finishes the form
 * and checks the server's records of pending sign-ups, codes, accounts, sessions and mail. An
 * adult ends up verified and signed in; a minor ends on the parent-approval wait.
 */
package com.dravedex.app.feature.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.dravedex.app.AppContainer
import com.dravedex.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J3/J4: a student signs up from the login screen; an under-18 waits for a parent. */
class SignupTest : AppTest() {
    /**
     * Matches the editable field labelled [label] and replaces its whole content, so filling a
     * field a second time overwrites it.
     */
    private fun fill(label: String, value: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)

    private fun openForm(name: String, email: String, dobDigits: String) {
        waitForText("New here? Sign up")
        tap("New here? Sign up")
        waitForText("Is your school already registered with TechWave Academy?")
        tap("No")
        tap("Yes")
        waitForText("Join TechWave Academy")
        // Sending before anything is filled in must raise the required-field error first.
        tap("Send verification code")
        waitForText("Name and email are required.")
        fill("Your name", name)
        fill("Email", email)
        tap("Choose your date of birth")
        waitForText("Done")
        type("Date", dobDigits)
        tap("Done")
    }

    @Test
    fun adultSignsUpAndIsSignedIn() {
        val email = "kabir.rao@learner.example"
        openForm("Kabir Rao", email, "01151990")
        // Nothing is pending yet, because the only send so far was refused before any request.
        assertTrue(server.state.pendingSignups.isEmpty())
        tap("Account & learning (required)")
        tap("I have read the Privacy Notice and agree to the Terms.")
        tap("Send verification code")
        waitForText("We emailed a 6-digit code to $email")
        val code = server.state.lastCode(email)!!
        // Each digit of the real code is shifted by one, modulo 10, so every place differs: for
        // example, "129" becomes "230".
        fill("Verification code", code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        fill("Choose a password", "kabir-pass-1")
        tap("Verify & create my account")
        waitForText("That code is not right.", substring = true)
        // A wrong code must not create the account.
        assertNull(server.state.accountByEmail(email))

        fill("Verification code", code)
        tap("Verify & create my account")
        waitForText("You're all set!", substring = true)
        val account = server.state.accountByEmail(email)!!
        // Only the required purpose was ticked, so consent holds just "account". A new adult
        // starts on a trial with exactly one session.
        assertEquals(listOf("account"), account.consent.toList())
        assertTrue(server.state.isTrial(account) && server.state.sessionsOf(account.userId).size == 1)
        // The app's session must already carry the new user while the success screen is showing.
        assertEquals("Kabir Rao", AppContainer.session.me.value?.user?.name)
        tap("Start learning →")
        waitForText(", Kabir 👋", substring = true)
    }

    @Test
    fun minorWaitsForParentAndEmailsThemAgain() {
        val email = "ira.nair@learner.example"; val parent = "lakshmi.nair@family.example"
        openForm("Ira Nair", email, "06012014")
        fill("Parent / guardian's name", "Lakshmi Nair")
        fill("Parent / guardian's email", parent)
        tap("Send verification code")
        waitForText("We emailed a 6-digit code to $email")
        fill("Verification code", server.state.lastCode(email)!!)
        tap("Verify & create my account")
        waitForText("Waiting for your parent to approve")
        assertTrue(server.state.accountByEmail(email)!!.pendingParent)
        // Verification sends one mail to the parent; each resend adds one more.
        assertEquals(1, server.state.mailTo(parent).size)

        tap("Email my parent again")
        waitForText("If an account is waiting for approval, we have emailed the parent or guardian again.")
        assertEquals(2, server.state.mailTo(parent).size)

        // A rotation while a resend is in flight (the server held) leaves the button usable.
        synchronized(server.state) {
            // The test thread holds server.state's monitor for this block, so the resend cannot
            // finish. The activity is recreated while it shows "Sending…", and the button must
            // come back.
            tap("Email my parent again")
            waitForText("Sending…")
            rule.activityRule.scenario.recreate()
            waitForText("Email my parent again")
        }
    }
}
