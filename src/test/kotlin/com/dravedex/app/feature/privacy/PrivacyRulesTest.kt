/*
 * Unit-checks the pure rule functions in PasswordRules and PrivacyLogic with no UI or server. Each
 * assertion feeds inputs that break one or more rules, showing which message wins and so the order
 * in which the checks run.
 */
package com.dravedex.app.feature.privacy

import com.dravedex.app.feature.privacy.PrivacyLogic.DeleteMode
import com.dravedex.app.feature.settings.PasswordRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The checks behind change password, delete account, privacy choices and the grievance form. */
class PrivacyRulesTest {
    @Test
    fun passwordChecksRunCurrentThenLengthThenMatch() {
        // All three password rules fail here and the current-password message wins. Next, 7
        // characters fails on length even though the two passwords also differ, which shows that
        // length is checked before match.
        assertEquals(PasswordRules.MSG_CURRENT, PasswordRules.error("", "short", "other"))
        assertEquals(PasswordRules.MSG_SHORT, PasswordRules.error("old", "1234567", "7654321"))
        assertEquals(PasswordRules.MSG_MISMATCH, PasswordRules.error("old", "12345678", "12345679"))
        assertNull(PasswordRules.error("old", "12345678", "12345678"))
    }

    @Test
    fun deleteModeAndItsChecks() {
        // A principal gets Principal even with the flag true, and a student's mode follows the
        // flag.
        assertEquals(DeleteMode.Principal, PrivacyLogic.deleteMode("principal", true))
        assertEquals(DeleteMode.SchoolManaged, PrivacyLogic.deleteMode("student", true))
        assertEquals(DeleteMode.SelfService, PrivacyLogic.deleteMode("student", false))
        // A lowercase "delete" fails confirmation before the empty password is considered. "
        // DELETE " with spaces passes, so the confirmation is trimmed, and only then is the empty
        // password reported.
        assertEquals(PrivacyLogic.MSG_CONFIRM_DELETE, PrivacyLogic.deleteError("", "delete"))
        assertEquals(PrivacyLogic.MSG_PASSWORD, PrivacyLogic.deleteError("", " DELETE "))
        assertNull(PrivacyLogic.deleteError("pw", "DELETE"))
    }

    @Test
    fun consentAlwaysKeepsTheAccountInListedOrder() {
        // ai and updates come back in the listed order, not the set's order. account is kept
        // although it is missing from the granted set, and leaderboard, which was not granted, is
        // dropped.
        assertEquals(listOf("account", "ai", "updates"),
            PrivacyLogic.consentBody(listOf("account", "ai", "leaderboard", "updates"), setOf("updates", "ai")))
    }

    @Test
    fun grievanceFormChecksAndRequest() {
        assertEquals("Please give your name, email and a description of your request.",
            PrivacyLogic.grievanceError("Ann", "", "access", "Hi", true))
        assertEquals("That email looks invalid.", PrivacyLogic.grievanceError("Ann", "ann@x", "access", "Hi", true))
        assertEquals("Please choose what kind of request this is.", PrivacyLogic.grievanceError("Ann", "a@x.in", "", "Hi", true))
        assertEquals("Please confirm the information is accurate.", PrivacyLogic.grievanceError("Ann", "a@x.in", "access", "Hi", false))
        assertNull(PrivacyLogic.grievanceError("Ann", " a@x.in ", "erasure", "Hi", true))

        val req = PrivacyLogic.grievanceRequest(" Ann ", " A@X.IN ", "", "teacher", "erasure", "usr_1", "x".repeat(4100))
        // The name is trimmed, the email is trimmed and lowercased, the role comes out as other,
        // and the type is kept as erasure.
        assertEquals(listOf("Ann", "a@x.in", "other", "erasure"), listOf(req.name, req.email, req.role, req.type))
        // A 4100-character message is cut to 4000 rather than refused.
        assertEquals(4000, req.message.length)
        assertEquals("school", PrivacyLogic.grievanceRoleFor("teacher"))
    }
}
