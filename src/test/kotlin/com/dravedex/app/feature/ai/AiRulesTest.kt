/*
 * Tests BuildParser.parse(status, body), which turns studio replies into BuildOutcome values.
 * Successful replies become Built, accepted-but-unfinished replies become Pending, and everything
 * else becomes Failed with limit and consent flags. It also tests Redact.pii, which swaps emails
 * and phone numbers in a prompt for placeholder tokens.
 */
package com.dravedex.app.feature.ai

import com.dravedex.app.core.privacy.Redact
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** How studio answers become build outcomes, and what is stripped from a prompt before it is sent. */
class AiRulesTest {
    @Test
    fun buildParserReadsBuiltPendingAndFailures() {
        // A 200 with ok:true fills Built from message, html, used and limit in that order. Here
        // the values are 3 used of a limit of 40.
        assertEquals(
            BuildOutcome.Built("Done", "<p>hi</p>", 3, 40),
            BuildParser.parse(200, """{"ok":true,"message":"Done","html":"<p>hi</p>","used":3,"limit":40}"""),
        )
        // A 202 with pending:true carries only the jobId for later lookup.
        assertEquals(BuildOutcome.Pending("job_1"), BuildParser.parse(202, """{"ok":true,"pending":true,"jobId":"job_1"}"""))
        // A 2xx without ok:true is a failure.
        assertEquals(BuildOutcome.Failed(BuildParser.MSG_GENERIC, 200), BuildParser.parse(200, """{"html":"<p>hi</p>"}"""))
    }

    @Test
    fun buildParserMarksLimitConsentAndServerStates() {
        // A 429 marks limitReached and keeps the server's message.
        val limit = BuildParser.parse(429, """{"error":"No more today"}""") as BuildOutcome.Failed
        assertTrue(limit.limitReached)
        assertEquals("No more today", limit.message)
        // A body with aiConsent:false marks aiConsentOff, and a 403 does not set limitReached.
        val consent = BuildParser.parse(403, """{"error":"Off","aiConsent":false}""") as BuildOutcome.Failed
        assertTrue(consent.aiConsentOff && !consent.limitReached)
        // A 503 with no body gives MSG_NOT_CONNECTED and keeps the status code.
        assertEquals(BuildOutcome.Failed(BuildParser.MSG_NOT_CONNECTED, 503), BuildParser.parse(503, null))
    }

    @Test
    fun redactStripsEmailsAndPhoneNumbers() {
        // The email and the spaced international phone number are each replaced by a bracketed
        // token, and all other words are left as they were.
        assertEquals(
            "Mail [email] or call [phone] about my game",
            Redact.pii("Mail ananya.k@school.example or call +91 98765 43210 about my game"),
        )
    }
}
