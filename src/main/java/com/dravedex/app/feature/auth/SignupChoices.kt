/*
 * Fixed option lists for the student signup form: country dial codes, grade choices and the
 * consent purposes a student can allow.
 */
package com.dravedex.app.feature.auth

/**
 * Each pair maps a country label to its dial digits, with no leading plus sign, and list order is
 * display order.
 */
val DIAL_CODES = listOf(
    "India" to "91",
    "United States / Canada" to "1",
    "United Kingdom" to "44",
    "UAE" to "971",
    "Saudi Arabia" to "966",
    "Qatar" to "974",
    "Singapore" to "65",
    "Australia" to "61",
    "Nepal" to "977",
)

/**
 * Pairs are value to label: an empty value with a prompt first, then "1" to "12" on both sides,
 * then "na", making 14 entries.
 */
val GRADE_CHOICES = listOf("" to "Choose your grade") +
    (1..12).map { it.toString() to it.toString() } +
    ("na" to "Not applicable")

/** One thing a student can allow at signup; [key] is what the server stores. */
data class SignupPurpose(val key: String, val label: String, val description: String, val required: Boolean)

/**
 * Only "account" is marked required.
 */
val SIGNUP_PURPOSES = listOf(
    SignupPurpose("account", "Account & learning", "Run your account, lessons, CoderLand and CodeBattles, and save your progress.", true),
    SignupPurpose("ai", "AI features", "CodeShaala AI builder and Help chat. What you type is sent to Microsoft Azure OpenAI / Google Gemini; we strip emails and phone numbers first.", false),
    SignupPurpose("leaderboard", "Leaderboard visibility", "Show your first name + last initial and points on CodeBattles leaderboards.", false),
    SignupPurpose("updates", "Product updates", "Occasional emails about new lessons. No ads from others, ever.", false),
)
