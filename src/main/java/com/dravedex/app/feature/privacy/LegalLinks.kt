package com.dravedex.app.feature.privacy

/** Legal pages and their site paths. */
val LEGAL_LINKS = listOf(
    LegalLink("Privacy Notice", "/privacy/"),
    LegalLink("Terms of Use", "/terms/"),
    LegalLink("Refunds & cancellations", "/refund/"),
    LegalLink("Grievance & data requests", "/grievance/"),
    LegalLink("Contact us", "/contact/"),
    LegalLink("Your data & the DPDP Act", "/dpdp/"),
)
