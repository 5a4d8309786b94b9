/*
 * Holds the operator's legal identity and grievance contact details as compile-time constants,
 * which LINE joins into one summary string.
 */
package com.dravedex.app.feature.privacy

object LegalEntity {
    const val NAME = "Acme Tutoring Company"
    const val CIN = "X00000XX0000XXX000000"
    const val GSTIN = "00XXXXX0000X0XX"
    const val GRIEVANCE_OFFICER = "Jane Doe"
    /**
     * LINE includes this address with the officer's name and phone, but leaves out CONTACT_EMAIL.
     */
    const val GRIEVANCE_EMAIL = "grievance@acme.example"
    const val CONTACT_EMAIL = "contact@acme.example"
    const val GRIEVANCE_PHONE = "+00 00000 00000"

    /** One-line summary of the operator's legal details. */
    const val LINE =
        "Operated by $NAME · CIN $CIN · GSTIN $GSTIN · Grievance Officer: $GRIEVANCE_OFFICER, $GRIEVANCE_EMAIL, $GRIEVANCE_PHONE"
}
