package com.dravedex.app.feature.settings

/**
 * Client-side checks for the change-password form.
 */
internal object PasswordRules {
    const val MSG_SHORT = "New password must be at least 8 characters."
    const val MSG_MISMATCH = "The two new passwords don't match."
    const val MSG_CURRENT = "Enter your current password."

    /**
     * First validation error for the change-password form, or null when the inputs are acceptable.
     * Checked in the order current → new → confirm.
     */
    fun error(current: String, next: String, confirm: String): String? = when {
        // Only an empty current password fails here, because a single space counts as entered.
        current.isEmpty() -> MSG_CURRENT
        // Length counts UTF-16 chars, so "1234567" fails while "12345678" passes; whitespace is
        // counted too.
        next.length < 8 -> MSG_SHORT
        // The match test only runs once the new password is long enough, so a short mismatch
        // reports MSG_SHORT.
        next != confirm -> MSG_MISMATCH
        else -> null
    }
}
