/*
 * Walks the privacy screens as a school-managed PIN student or an independent email student, each
 * reached through the shared openSettings helper, and checks each choice against server.state. The
 * tests cover a consent switch that persists, a minor's request forwarded to a parent, data export
 * through the system save dialog, self-service deletion, the erasure route for school students,
 * the grievance form and profile edits. Robolectric shadows take the place of the document picker,
 * the content resolver and toasts, so the file-saving paths run without a real picker.
 */
package com.dravedex.app.feature.privacy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.dravedex.app.AppTest
import com.dravedex.app.feature.settings.openSettings
import com.dravedex.app.feature.settings.signInAgain
import com.dravedex.app.feature.settings.tapLast
import java.io.ByteArrayOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PrivacyJobsTest : AppTest() {
    private fun signInAnanya() { signInWithPin("DEMO01", "ananya", "4821"); openSettings() }
    private fun signInMeera() { signInWithEmail("meera.joshi@learner.example", "learner-pass"); openSettings() }

    @Test
    fun aPurposeTurnedOffStaysOffAfterAReload() {
        signInAnanya()
        tap("Privacy choices")
        waitForText("AI features")
        tap("AI features")
        tap("Save")
        waitForText("Saved. Your choices apply straight away.")
        // The server has already dropped "ai" before the screen is reopened, so the later check
        // shows that the reloaded screen reflects the server.
        assertFalse("ai" in server.state.account("usr_ananya")!!.consent)
        // The back press runs on the UI thread because the dispatcher must be called there. It
        // leaves the choices screen so that reopening it builds the screen again.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        tap("Privacy choices")
        waitForText("AI features")
        // hasClickAction selects the switch row rather than plain text with the same label.
        rule.onNode(hasText("AI features") and hasClickAction()).assertIsOff()
    }

    @Test
    fun anUnder18AsksAParentToTurnAPurposeOn() {
        // The test changes the seeded independent account in place, giving it a birth date it
        // relies on to make the account a minor and a parent email, so turning a purpose on needs
        // a parent.
        server.state.account("usr_meera")!!.apply { dob = "2012-03-01"; parentEmail = "kavita.joshi@family.example" }
        signInMeera()
        tap("Privacy choices")
        waitForText("Product updates")
        tap("Product updates")
        tap("Save")
        waitForText("Ask my parent")
        tap("Ask my parent")
        waitForText("We emailed your parent", substring = true)
        // A parent link was mailed, but the purpose stays off until the parent approves.
        assertNotNull(server.state.lastMailTo("kavita.joshi@family.example")?.link)
        assertFalse("updates" in server.state.account("usr_meera")!!.consent)
    }

    @Test
    fun downloadMyDataSavesTheServersJson() {
        signInAnanya()
        tap("Download my data")
        waitForText("A copy of your account", substring = true)
        // The first tap opens the explanation screen, and this second tap, on that screen's button
        // with the same label, starts the save.
        tap("Download my data")
        val activity = shadowOf(rule.activity)
        waitForText("Share instead")
        // Each read takes the next recorded intent off the shadow's queue, which is why the second
        // attempt below reads it again.
        val started = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        assertEquals(EXPORT, started.intent.getStringExtra(Intent.EXTRA_TITLE))
        val file = Uri.parse("content://downloads/$EXPORT")
        val out = ByteArrayOutputStream()
        // Registering a ByteArrayOutputStream for this URI captures what the app writes, so the
        // saved JSON can be parsed and checked for the account's userId.
        shadowOf(rule.activity.contentResolver).registerOutputStream(file, out)
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(file))
        waitForText("Saved as $EXPORT.")
        val account = Json.parseToJsonElement(out.toString()).jsonObject["account"]!!.jsonObject
        assertEquals("usr_ananya", account["userId"]!!.jsonPrimitive.content)

        // A place that can't be written: the screen says so instead of "Saved".
        tap("Download my data")
        waitForText("Share instead")
        // Nothing is registered for this URI, so the write fails.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nowhere.example/$EXPORT")))
        rule.waitForIdle()
        assertEquals("The file couldn't be saved. Use Share instead.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anIndependentStudentDeletesTheAccountAndCannotSignInAgain() {
        signInMeera()
        tap("Delete my account")
        waitForText("Type DELETE to confirm")
        type("Your password", "learner-pass")
        type("Type DELETE to confirm", "DELETE")
        tap("Delete my account")
        waitForText("Permanently delete your account?")
        // tapLast picks the confirm dialog's Delete rather than the screen's own button.
        tapLast("Delete")
        waitForText("Your account has been deleted")
        // The account is gone from the server, so signing in again with the same password must
        // show the wrong-credentials message.
        assertNull(server.state.account("usr_meera"))
        tap("OK")
        signInAgain("meera.joshi@learner.example", "learner-pass")
        waitForText("Wrong email or password.")
    }

    @Test
    fun aSchoolStudentIsSentToTheErasureRequest() {
        signInAnanya()
        tap("Delete my account")
        waitForText("Your school manages your account")
        tap("Raise an erasure request")
        waitForText("Submit request")
        waitForText("Delete my data")
        // Only the request form opens, and the school student's account stays on the server.
        assertNotNull(server.state.account("usr_ananya"))
    }

    @Test
    fun aGrievanceNeedsADescriptionThenGetsATicket() {
        signInAnanya()
        tap("Grievance & data requests")
        // No name is typed at any point. Since the second submit succeeds, the form must already
        // hold one, so the first failure comes from the missing description.
        type("Email", "ananya.parent@family.example")
        tap("Submit request")
        waitForText("Please give your name, email and a description of your request.")
        type("Describe your request", "Please correct my grade.")
        tap("I confirm the information is accurate.")
        tap("Submit request")
        // Ticket ids begin with DSR- and the rest varies, so the text is matched as a substring.
        waitForText("Your ticket number is DSR-", substring = true)
        assertEquals("Please correct my grade.", server.state.tickets.single().message)
    }

    @Test
    fun profileDetailsAreSaved() {
        signInMeera()
        tap("Profile details")
        waitForText("+91 98450 12345")
        // The text is replaced rather than appended, so the phone stored on the server must equal
        // the new number exactly.
        rule.onNode(hasText("+91 98450 12345") and hasSetTextAction()).performTextReplacement("+91 90000 11111")
        tap("Save")
        waitForText("Your details were saved.")
        assertEquals("+91 90000 11111", server.state.account("usr_meera")!!.phone)
    }

    /**
     * EXPORT follows PrivacyLogic's own file name, so the expected title and the saved message
     * track any rename.
     */
    private companion object { const val EXPORT = PrivacyLogic.EXPORT_FILE }
}
