package com.dravedex.app.feature.privacy

import com.dravedex.app.core.net.models.GrievanceRequest

/** Helpers for the consent, delete-account and grievance flows. Principals get their own
 *  delete path, school-managed accounts another, everyone else deletes self-service. */
object PrivacyLogic {

    /**
     * Category keys sent in the consent body; ACCOUNT is always sent, whatever the caller wants.
     */
    const val AI = "ai"
    const val LEADERBOARD = "leaderboard"
    const val ACCOUNT = "account"

    private val EMAIL_RE = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

    /** The consent body to send: account is always included, plus the wanted categories from [order]. */
    fun consentBody(order: List<String>, wanted: Set<String>): List<String> =
        listOf(ACCOUNT) + order.filter { it != ACCOUNT && wanted.contains(it) }

    /** Categories in [wanted] that aren't granted yet. */
    fun adding(granted: List<String>, wanted: Set<String>): Set<String> = wanted - granted.toSet()

    /** Explains who manages these settings. */
    fun basisText(basis: String): String = when (basis) {
        "school" -> "Your school confirmed it has your parent's consent for your account. You can switch optional features off here."
        "parent" -> "Your parent or guardian chose these. You can switch optional features off any time; to switch one on, ask your parent (we'll email them)."
        else -> "You chose these. Change them any time — switching something off takes effect straight away."
    }

    /** Which remove-account path applies. */
    enum class DeleteMode { SelfService, SchoolManaged, Principal }

    /**
     * Principal is checked first, so a principal on a school-managed account still gets the
     * principal path.
     */
    fun deleteMode(role: String?, schoolManaged: Boolean): DeleteMode = when {
        role == "principal" -> DeleteMode.Principal
        schoolManaged -> DeleteMode.SchoolManaged
        else -> DeleteMode.SelfService
    }

    /** The self-service delete pre-checks. null ⇒ OK to submit. */
    fun deleteError(password: String, confirm: String): String? = when {
        // Only surrounding whitespace is forgiven; case must match exactly, so "delete" fails.
        confirm.trim() != "DELETE" -> MSG_CONFIRM_DELETE
        // Checked after the confirm word, so an empty form reports the DELETE prompt first.
        password.isEmpty() -> MSG_PASSWORD
        else -> null
    }

    /** The request types to pick from (value, label). */
    val GRIEVANCE_TYPES: List<Pair<String, String>> = listOf(
        "access" to "Access my data",
        "correction" to "Correct my data",
        "erasure" to "Delete my data",
        "withdraw-consent" to "Withdraw consent",
        "nomination" to "Nominate someone",
        "grievance" to "Complaint / grievance",
    )

    /** The submitter's role in the grievance form (value, label). */
    val GRIEVANCE_ROLES: List<Pair<String, String>> = listOf(
        "student" to "Student",
        "parent" to "Parent / guardian",
        "school" to "School",
        "other" to "Other",
    )

    /** Returns a validation message, or null when the grievance form is OK to submit. */
    fun grievanceError(
        name: String, email: String, type: String, message: String, confirmed: Boolean,
    ): String? = when {
        // Checked before the email pattern, so a blank email gets this message rather than the
        // invalid-email one.
        name.isBlank() || email.isBlank() || message.isBlank() -> "Please give your name, email and a description of your request."
        // Trimmed before matching, the same trim grievanceRequest applies before sending.
        !EMAIL_RE.matches(email.trim()) -> "That email looks invalid."
        // Only a value from GRIEVANCE_TYPES passes; an empty or unknown type is rejected here.
        type !in GRIEVANCE_TYPES.map { it.first } -> "Please choose what kind of request this is."
        !confirmed -> "Please confirm the information is accurate."
        else -> null
    }

    /** Builds the grievance payload (trimmed/limited). [role] is one of [GRIEVANCE_ROLES]; an
     *  unrecognised value falls back to "other". */
    fun grievanceRequest(
        name: String, email: String, phone: String, role: String,
        type: String, account: String, message: String,
    ): GrievanceRequest {
        // Phone and account are optional and never validated; role is coerced here instead.
        val applicantRole = GRIEVANCE_ROLES.firstOrNull { it.first == role }?.first ?: "other"
        // Lengths are cut after trimming, e.g. a 130-character name keeps its first 120
        // characters. attested is always true, so callers should only build this once
        // grievanceError returned null.
        return GrievanceRequest(
            name = name.trim().take(120),
            email = email.trim().lowercase().take(160),
            phone = phone.trim().take(40),
            role = applicantRole,
            type = type,
            account = account.trim().take(200),
            message = message.trim().take(4000),
            confirm = true,
        )
    }

    /** Pre-fills the grievance "acting as" role from the signed-in user's role — students → student,
     *  principal/teacher → school, everything else → other. */
    fun grievanceRoleFor(appRole: String?): String = when (appRole) {
        "student" -> "student"
        "principal", "teacher" -> "school"
        else -> "other"
    }

    /** Messages for the delete-account pre-checks. */
    const val MSG_CONFIRM_DELETE = "Type DELETE (in capitals) to confirm."
    /**
     * Same text as deleteError returns, so a caller comparing against these constants sees a
     * match.
     */
    const val MSG_PASSWORD = "Enter your password to confirm it's you."

    /**
     * File name used for the personal data export.
     */
    const val EXPORT_FILE = "dravedex-my-data.json"
}
