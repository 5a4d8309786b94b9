/*
 * Drives the principal's school screens end to end under Robolectric against the stub server that
 * AppTest provides, and checks each result both on screen and in server.state. Every test first
 * signs in as the seeded principal, then moves through tabs, rows and dialogs with the small
 * helpers below. The login helper posts JSON straight to the server, so a test can prove that new
 * credentials work without a second sign-in through the UI. Values the server generates, such as
 * new PINs, counts and progress, are read from state before the test waits for them on screen, so
 * no random output is hard-coded.
 */
package com.dravedex.app.feature.lms

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.dravedex.app.AppTest
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J23-J28: the principal runs the school (Sunrise, class 6-A Python with ananya, vihaan and diya). */
class LmsJobsTest : AppTest() {
    /**
     * This is a getter, so each use evaluates server.state again rather than keeping a reference
     * taken when the test class is built.
     */
    private val state get() = server.state

    private fun principal() = signInWithEmail("principal@sunrise.example", "principal-pass")
    private fun tab(label: String) {
        waitForText(label)
        // The match needs the Tab role as well as the label, so a node elsewhere with the same
        // text is never clicked. Waiting first keeps the click from running before the tab bar is
        // composed.
        rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    }
    private fun click(text: String, substring: Boolean = false) { waitForText(text, substring); tap(text, substring) }
    private fun openClass(name: String) { tab("Classes"); click(name) }

    /** The stubs server's answer to a sign-in with [body] (HTTP status). */
    private fun login(body: String): Int {
        // This goes around the UI. It posts body as JSON to api/auth/login and returns only the
        // status code, so 200 means the server accepted the credentials and 401 means it refused
        // them; getResponseCode returns 4xx codes rather than throwing.
        val c = URL(server.baseUrl + "api/auth/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.responseCode
    }
    /**
     * This is a PIN sign-in for the seeded school with code DEMO01. The username and pin are
     * placed into the JSON text as they are, so they must not contain quotes.
     */
    private fun pinLogin(username: String, pin: String) = login("""{"code":"DEMO01","username":"$username","pin":"$pin"}""")

    @Test
    fun overviewShowsTheSchoolsCounts() {
        principal()
        waitForText("Sunrise Public School")
        // The student count comes from the server's seeded data, so the figure expected on screen
        // follows whatever the seed holds.
        val students = state.accounts.values.count { it.isStudent && it.schoolId == "sch_sunrise" }
        rule.onNodeWithText("$students").assertExists()
        rule.onNodeWithText("DEMO01").assertExists()
        waitForText("Not subscribed (₹25,000/month)")
    }

    @Test
    fun principalAddsATeacherWhoCanSignIn() {
        principal()
        tab("Teachers")
        waitForText("Priya Sharma")
        click("Add")
        // The first password is 5 characters, under the 8 the label asks for, so the first submit
        // must show the fields message. The email has capitals so the later lookup can check that
        // it is stored lowercased.
        type("Name", "Kavya Rao"); type("Email", "Kavya@Sunrise.example"); type("Temp password (8+)", "short")
        click("Add teacher")
        waitForText(LmsUtils.MSG_TEACHER_FIELDS)
        // This is added after the text already in the field, giving "short-and-long" (14
        // characters), which is the password the final direct login uses.
        type("Temp password (8+)", "-and-long")
        click("Add teacher")
        waitForText("Teacher added")
        click("Done")
        waitForText("kavya@sunrise.example")
        // The server must accept the lowercased email with the combined password.
        assertEquals(200, login("""{"email":"kavya@sunrise.example","password":"short-and-long"}"""))
    }

    @Test
    fun createClassRefusesGrade13ThenOpensTheNewClass() {
        principal()
        tab("Classes")
        click("New class")
        type("Class name", "7-B Java"); type("Grade (1-12)", "13")
        click("Create class")
        waitForText(LmsUtils.MSG_GRADE)
        // Grade 13 is outside 1-12, so the dialog stays open with the grade message. The field
        // showing 13 is cleared first so that typing 7 does not produce "137".
        rule.onNode(hasSetTextAction() and hasText("13")).performTextClearance()
        type("Grade (1-12)", "7")
        click("Create class")
        // The dialog's name field also shows "7-B Java": wait until it has closed.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("Class name")).fetchSemanticsNodes().isEmpty() }
        click("7-B Java")
        waitForText("No students yet")
        // The server must hold the corrected grade, not the refused 13.
        assertEquals(7, state.classes.values.single { it.name == "7-B Java" }.grade)
    }

    @Test
    fun bulkAddShowsPinsThatSignIn() {
        principal()
        openClass("6-A Python")
        click("Add students")
        click("Paste list")
        // Two names on separate lines, which is why the confirm button reads "Create 2
        // account(s)".
        type("One name per line", "Kabir Das\nZoya Khan")
        // The consent checkbox is found by part of its long label.
        click("verifiable parental consent", substring = true)
        click("Create 2 account(s)")
        click("Create")
        waitForText("Created (2)")
        // The server generates the PIN, so the expected value is looked up by name in state before
        // the test waits for it on screen.
        val kabir = state.accounts.values.single { it.name == "Kabir Das" }
        waitForText(kabir.pin!!)
        waitForText("@${kabir.username}")
        // Signing in with the username and PIN shown on screen must succeed.
        assertEquals(200, pinLogin(kabir.username!!, kabir.pin!!))

        // Saving the logins to a place that can't be written says so.
        tap("Save file")
        val shadow = shadowOf(rule.activity)
        // Robolectric records the CREATE_DOCUMENT intent instead of opening a picker. The test
        // answers it with a content URI that has no output stream behind it, so the write fails
        // and must end in the toast below.
        val asked = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.action)
        shadow.receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nowhere.example/logins.csv")))
        rule.waitForIdle()
        assertEquals("The file couldn't be saved. Share or copy the logins instead.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetPinAndRemoveFromTheClass() {
        principal()
        openClass("6-A Python")
        waitForText("@ananya")
        // This uses the first Reset PIN in the roster. The later check that 4821 is refused
        // assumes this row is the seeded PIN student.
        rule.onAllNodesWithText("Reset PIN").onFirst().performClick()
        waitForText("New PIN")
        val pin = state.accounts.getValue("usr_ananya").pin!!
        waitForText(pin)
        assertEquals(200, pinLogin("ananya", pin))
        // The old PIN, 4821, must now be refused with 401.
        assertEquals(401, pinLogin("ananya", "4821"))
        click("Done")
        rule.onAllNodesWithText("Remove").onFirst().performClick()
        waitForText("Ananya Iyer removed from the class.")
        // The test waits until no row shows the username before checking that the server also
        // dropped the id from the class's studentIds.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("@ananya").fetchSemanticsNodes().isEmpty() }
        assertFalse("usr_ananya" in state.classes.getValue("cls_6a").studentIds)
    }

    @Test
    fun studentsWorkListsTheirProgress() {
        principal()
        openClass("6-A Python")
        click("Ananya Iyer")
        // This picks the entry with the latest updatedAt, which the work screen is expected to
        // show. maxBy throws on an empty list, so the seed must give this student some progress.
        val newest = state.progressOf("usr_ananya").maxBy { it.updatedAt }
        waitForText(newest.title)
        waitForText("CoderLand · In progress", substring = true)
    }
}
