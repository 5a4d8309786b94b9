/*
 * Turns a ReportTarget, a chosen reason and an optional note into an email subject and a
 * plain-text body, then hands them to a mail app through a mailto intent. body writes the fixed
 * lines first and then adds optional lines only for fields that are present and not blank, cutting
 * long text short. sendEmail reports whether an app could be started.
 */
package com.dravedex.app.feature.chat

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Builds and sends the AI report email. */
object ReportAi {
    val REASONS = listOf("Scary or upsetting", "Rude or unkind", "Not for kids", "Something else")
    const val MAX_NOTE = 500
    const val MSG_PICK = "Pick a reason."
    const val MSG_THANKS = "Thanks. A grown-up at Brightpath will look at this."

    /**
     * Falls back to source when projectId is null, so a source of "chat" with no project gives
     * "Report AI content: chat".
     */
    fun subject(t: ReportTarget) = "Report AI content: ${t.projectId ?: t.source}"

    fun body(t: ReportTarget, reason: String, note: String): String = buildString {
        append("Please review this AI content.\n\n")
        append("Reason: ").append(reason).append('\n')
        // A blank note is left out; otherwise it is trimmed and then cut to MAX_NOTE (500)
        // characters.
        if (note.isNotBlank()) append("Note: ").append(note.trim().take(MAX_NOTE)).append('\n')
        append("Where: ").append(t.source).append('\n')
        t.projectId?.let { append("Project id: ").append(it).append('\n') }
        t.projectName?.let { append("Project: ").append(it).append('\n') }
        // Null or blank prompt and reply are skipped; the prompt is capped at 2000 characters and
        // the reply at 1500.
        t.prompt?.takeIf { it.isNotBlank() }?.let { append("Prompt: ").append(it.take(2000)).append('\n') }
        t.content?.takeIf { it.isNotBlank() }?.let { append("\nAI reply:\n").append(it.take(1500)).append('\n') }
    }

    /** Hands the report to a mail app. Returns false when the mail app can't be started. */
    fun sendEmail(ctx: Context, t: ReportTarget, reason: String, note: String): Boolean {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the
            // recipients travel in EXTRA_EMAIL.
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@support.example"))
            putExtra(Intent.EXTRA_SUBJECT, subject(t))
            putExtra(Intent.EXTRA_TEXT, body(t, reason, note))
            // NEW_TASK lets startActivity work when ctx is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any exception from startActivity, such as ActivityNotFoundException when no mail app is
        // installed, returns false.
        return try {
            ctx.startActivity(intent); true
        } catch (_: Exception) { false }
    }
}
