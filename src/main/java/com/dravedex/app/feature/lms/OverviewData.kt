package com.dravedex.app.feature.lms

/**
 * Bundled view-state payload: the overview together with the
 * billing status. Billing is optional and may be null.
 */
data class OverviewData(
    val overview: Overview,
    val billing: BillingStatus?
)
