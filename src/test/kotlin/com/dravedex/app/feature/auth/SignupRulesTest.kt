/*
 * Calls StudentSignupViewModel's companion helpers directly, with no UI. ageFromDob turns an ISO
 * birth date and a reference day into whole years. validateForm picks the message a form state
 * earns, or null when the form passes. buildOtpRequest normalises the fields into the request that
 * is sent.
 */
package com.dravedex.app.feature.auth

import com.dravedex.app.feature.auth.StudentSignupViewModel.Companion.MSG_ACCOUNT_PURPOSE
import com.dravedex.app.feature.auth.StudentSignupViewModel.Companion.MSG_DOB_CHECK
import com.dravedex.app.feature.auth.StudentSignupViewModel.Companion.MSG_PARENT
import com.dravedex.app.feature.auth.StudentSignupViewModel.Companion.ageFromDob
import com.dravedex.app.feature.auth.StudentSignupViewModel.Companion.buildOtpRequest
import com.dravedex.app.feature.auth.StudentSignupViewModel.Companion.validateForm
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The age rule that makes a sign-up a minor's (parent needed) or an adult's (own choices). */
class SignupRulesTest {
    @Test
    fun ageDecidesMinorOrAdult() {
        val day = LocalDate.of(2024, 9, 15)
        // Age counts only whole years reached by the reference day: a birthday one day later still
        // gives 17, and the birthday itself gives 18.
        assertEquals(17, ageFromDob("2006-09-16", day))
        assertEquals(18, ageFromDob("2006-09-15", day))
        // A birth date after the reference day gives null, and so does a day that does not exist
        // (30 February).
        assertNull(ageFromDob("2024-09-16", day))
        assertNull(ageFromDob("2024-02-30", day))
        // Age 3 fails the birth-date check. A minor with purposes but no parent fails on the
        // parent. A minor with a parent passes with nothing ticked. An adult must tick the account
        // purpose.
        assertEquals(MSG_DOB_CHECK, validateForm("Ira", "ira@x.in", 3, "", "", emptyList(), false))
        assertEquals(MSG_PARENT, validateForm("Ira", "ira@x.in", 17, "", "", listOf("account"), true))
        assertNull(validateForm("Ira", "ira@x.in", 17, "Lakshmi", "l@x.in", emptyList(), false))
        assertEquals(MSG_ACCOUNT_PURPOSE, validateForm("Ira", "ira@x.in", 18, "", "", emptyList(), true))
    }

    @Test
    fun requestSendsParentForMinorsAndChoicesForAdults() {
        // For a minor, the parent email is lowercased and the purposes and notice are dropped. For
        // an adult, the parent is dropped, the purposes come back sorted, and the phone becomes
        // "+91 " plus its digits without the space.
        val minor = buildOtpRequest("Ira", " Ira@X.in", "", "", "91", "", "2014-06-01", true, "Lakshmi", "L@X.in", listOf("ai", "account"), true)
        assertEquals(listOf("l@x.in", "", "false"), listOf(minor.parentEmail, minor.purposes.joinToString(), "${minor.acceptNotice}"))
        val adult = buildOtpRequest("Kabir", "k@x.in", "", "8", "91", "98450 12345", "1990-01-15", false, "P", "p@x.in", listOf("ai", "account"), true)
        assertEquals(listOf("", "account, ai", "true", "+91 9845012345"),
            listOf(adult.parentEmail, adult.purposes.joinToString(), "${adult.acceptNotice}", adult.phone))
    }
}
