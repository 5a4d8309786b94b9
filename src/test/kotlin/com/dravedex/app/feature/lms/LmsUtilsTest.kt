/*
 * Pins LmsUtils.billingSummary to one expected string for each branch. It fixes today so that
 * trial day counts come out the same on every run.
 */
package com.dravedex.app.feature.lms

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LmsUtilsTest {
    private val today = LocalDate.parse("2026-03-01")
    /**
     * Every case is a configured status with the same price, so only status, the dates and
     * cancelling change between cases.
     */
    private fun summary(status: String, trialEnd: String? = null, currentEnd: String? = null, cancelling: Boolean = false) =
        LmsUtils.billingSummary(BillingStatus(true, "₹999/month", status, cancelling, currentEnd, trialEnd), today)

    @Test
    fun billingSummaryBranches() {
        assertNull(LmsUtils.billingSummary(null, today))
        assertNull(LmsUtils.billingSummary(BillingStatus(configured = false, status = "active"), today))
        assertEquals("Free trial - ends in 1 day", summary("trial", trialEnd = "2026-03-02T10:00:00Z"))
        // A trial end that is already past reads as 0 days, not a negative count.
        assertEquals("Free trial - ends in 0 days", summary("trial", trialEnd = "2026-02-01"))
        assertEquals("Free trial", summary("trial"))
        assertEquals("Active - renews 2026-04-01", summary("active", currentEnd = "2026-04-01"))
        // A currentEnd that doesn't parse as a date drops the renewal part and leaves just
        // "Active".
        assertEquals("Active", summary("active", currentEnd = "soon"))
        assertEquals("Active - won't renew after the current period", summary("active", cancelling = true))
        assertEquals("Payment failed - please update your subscription on learnly.example", summary("past_due"))
        assertEquals("Free trial ended - subscribe on learnly.example to reactivate", summary("expired"))
        assertEquals("Not subscribed (₹999/month)", summary("none"))
    }
}
