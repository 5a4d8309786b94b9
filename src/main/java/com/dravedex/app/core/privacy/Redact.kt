package com.dravedex.app.core.privacy

/** Strips personal details (e-mail addresses and phone numbers) from text sent to an AI service. */
object Redact {
    private val email = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
    private val phone = Regex("(?<![\\w])\\+?\\d[\\d\\s().-]{7,}\\d(?![\\w])")

    fun pii(text: String): String = phone.replace(email.replace(text, "[email]"), "[phone]")
}
