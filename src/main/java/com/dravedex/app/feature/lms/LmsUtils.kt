/*
 * Holds the checks, text cleaning and formatting behind the class-roster screens. Raw form input
 * passes through clean, whose length caps the validators rely on, and the validators return a
 * user-facing message or null. Pasted rosters become a name list flagged when over the bulk limit.
 * Created student credentials become a CSV file, with a filename, or a plain-text handout.
 * Progress items and billing status become display labels, with dates read as UTC when they carry
 * a time.
 */
package com.dravedex.app.feature.lms

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

object LmsUtils {

    // User-facing copy
    const val MSG_STUDENT_NAME = "Student name required."
    const val MSG_CLASS_NAME = "Class name required."
    const val MSG_EMAIL = "That email looks invalid."
    const val MSG_GRADE = "Grade must be a number from 1 to 12."
    const val MSG_TEACHER_FIELDS = "Name, email and a password of at least 8 characters are required."
    const val MSG_CONSENT =
        "Please confirm that the school has obtained verifiable parental consent for these students."
    const val MSG_MAX_BULK = "Max 500 students per upload."
    const val CONSENT_LABEL =
        "The school has obtained verifiable parental consent for these students " +
            "(required under the DPDP Act, 2023 before adding a child)."
    const val CONSENT_NOTE = "Your confirmation is recorded with your name and the time."

    const val MAX_BULK = 500
    const val MAX_NAME = 80

    private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

    /** Replace control chars with spaces, trim, cap length. */
    fun clean(s: String?, max: Int = 200): String =
        (s ?: "").replace("[\u0000-\u001F\u007F]".toRegex(), " ")
            .trim()
            .take(max)

    /** Pure bulk-roster parse. Names are never truncated; overLimit marks more than MAX_BULK. */
    data class BulkParse(val names: List<String>, val overLimit: Boolean)

    /**
     * Each line has its whitespace runs collapsed to one space, then is cleaned and capped at
     * MAX_NAME, and blank lines are dropped. All names are kept, so a 501-name paste returns 501
     * names with overLimit true and the caller must refuse it.
     */
    fun parseBulkNames(text: String): BulkParse {
        val names = text.lineSequence()
            .map { clean(it.replace("\\s+".toRegex(), " "), MAX_NAME) }
            .filter { it.isNotEmpty() }
            .toList()
        return BulkParse(names, overLimit = names.size > MAX_BULK)
    }

    // Validation — returns an error message, or null when valid.
    fun gradeError(grade: String): String? {
        val g = grade.trim()
        // A blank grade is valid, so grade is optional.
        if (g.isEmpty()) return null
        val n = g.toIntOrNull()
        // toIntOrNull accepts a sign, so the digit check is what rejects "+5"; "07" parses to 7
        // and passes.
        return if (n != null && n in 1..12 && g.all { it.isDigit() }) null else MSG_GRADE
    }

    fun classError(name: String, grade: String): String? {
        if (clean(name, MAX_NAME).isEmpty()) return MSG_CLASS_NAME
        return gradeError(grade)
    }

    fun teacherError(name: String, email: String, password: String): String? {
        // Password length is measured raw, untrimmed, while name and email are checked after
        // cleaning with the same caps used below.
        if (clean(name, 120).isEmpty() || clean(email, 160).isEmpty() || password.length < 8) {
            return MSG_TEACHER_FIELDS
        }
        if (!EMAIL.matches(clean(email, 160))) return MSG_EMAIL
        return null
    }

    // CSV / credential emitters.

    // Quotes every cell and prefixes formula-like starts with ' so spreadsheets treat them as text.
    private fun csvCell(s: String): String {
        // "=SUM(A1)" becomes "'=SUM(A1)" before quoting; embedded quotes are doubled, so a"b is
        // written as "a""b".
        val safe = if (s.isNotEmpty() && s[0] in "=+-@") "'$s" else s
        return "\"" + safe.replace("\"", "\"\"") + "\""
    }

    fun studentsCsv(students: List<StudentCred>, schoolCode: String): String =
        buildString {
            append("name,username,school_code,pin\n")
            append(students.joinToString("\n") { s ->
                "${csvCell(s.name)},${csvCell(s.username)},${csvCell(schoolCode)},${csvCell(s.pin)}"
            })
            // An empty list yields only the header line; otherwise the last row also ends in a
            // newline.
            if (students.isNotEmpty()) append("\n")
        }

    fun csvFileName(className: String?): String {
        val raw = className ?: "class"
        // Each run of non-alphanumerics becomes one hyphen and edge hyphens are trimmed: "Grade 5
        // / A" gives "Grade-5-A", and a name of only symbols falls back to "class".
        val slug = raw.replace("[^A-Za-z0-9]+".toRegex(), "-").trim('-')
        return "students-${slug.ifEmpty { "class" }}.csv"
    }

    fun credentialText(students: List<StudentCred>, schoolCode: String): String =
        buildString {
            append("Learnly login. School code: ").append(schoolCode).append('\n')
            for (s in students) {
                append(s.name).append(" - username: ").append(s.username)
                    .append(", PIN: ").append(s.pin).append('\n')
            }
            append("Log in at learnly.example or in the Learnly app (School code tab).")
        }

    // Presentation helpers.

    fun kindLabel(kind: String): String = when (kind) {
        "lesson" -> "Lesson"
        "battle" -> "Battle"
        "challenge" -> "Challenge"
        "coderland" -> "CoderLand"
        else -> kind.replaceFirstChar { it.uppercase() }
    }

    /**
     * Sorts the timestamp strings lexicographically, which matches time order only when they share
     * one ISO format; a null updatedAt counts as "" and lands last.
     */
    fun sortedNewestFirst(items: List<ProgressItem>): List<ProgressItem> =
        items.sortedByDescending { it.updatedAt ?: "" }

    fun itemStatusLabel(it: ProgressItem): String =
        if (it.status == "done") {
            "Done" + if ((it.total ?: 0) > 0) " · ${it.score ?: 0}/${it.total}" else ""
        } else {
            "In progress"
        }

    /**
     * Keeps the first ten characters, the yyyy-MM-dd part of an ISO timestamp; null gives "".
     */
    fun dateOnly(iso: String?): String = iso?.take(10) ?: ""

    // Subscription

    private fun parseDate(s: String?): LocalDate? {
        if (s.isNullOrBlank()) return null
        return try {
            // A full instant is converted to its UTC calendar date; otherwise the first ten
            // characters are read as a plain date, and any other failure yields null.
            Instant.parse(s).atZone(ZoneOffset.UTC).toLocalDate()
        } catch (_: Exception) {
            try {
                LocalDate.parse(s.take(10))
            } catch (_: Exception) {
                null
            }
        }
    }

    /** One-line billing label, or null when billing isn't configured. */
    fun billingSummary(b: BillingStatus?, today: LocalDate = LocalDate.now()): String? {
        if (b == null || !b.configured) return null
        return when (b.status) {
            "trial" -> {
                val end = parseDate(b.trialEnd)
                if (end != null) {
                    // An end one day after today gives "ends in 1 day"; an end already past is
                    // clamped to 0 days rather than shown as negative.
                    val days = ChronoUnit.DAYS.between(today, end).coerceAtLeast(0)
                    "Free trial - ends in $days day${if (days == 1L) "" else "s"}"
                } else "Free trial"
            }
            "active" -> when {
                // Shows the parsed date in ISO form, or the fallback phrase when currentEnd is
                // missing or unparsable.
                b.cancelling -> "Active - won't renew after ${parseDate(b.currentEnd) ?: "the current period"}"
                else -> {
                    val d = parseDate(b.currentEnd)
                    "Active" + if (d != null) " - renews $d" else ""
                }
            }
            "past_due" -> "Payment failed - please update your subscription on learnly.example"
            "expired" -> "Free trial ended - subscribe on learnly.example to reactivate"
            else -> "Not subscribed" + (b.priceLabel?.let { " ($it)" } ?: "")
        }
    }
}
