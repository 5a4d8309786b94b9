package com.dravedex.app.feature.chat

import com.dravedex.app.core.privacy.Redact
import java.net.URI
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Pure helpers for the AI chat call: the request body, the page identifier sent with it,
 * and reply extraction.
 */
object ChatProtocol {

    /** Disclosure line about the AI service the question is sent to. */
    const val AI_NOTICE =
        "Your question is sent to an AI service (Microsoft Azure OpenAI) to answer it. " +
            "Please don't type names, phone numbers or emails."

    /** Max chars of page text to send. */
    const val MAX_PAGE_TEXT = 300

    /** Max chars of the question to send. */
    const val MAX_PROMPT = 2000

    /**
     * Builds the chat request body. The prompt and page text are length-capped and PII-redacted;
     * blank page text is left out.
     */
    fun body(question: String, pageText: String?): JsonObject = buildJsonObject {
        // The question is trimmed before the cap, so leading spaces don't use up the 2000 chars;
        // redaction runs on the capped text.
        put("prompt", Redact.pii(question.trim().take(MAX_PROMPT)))
        // Page text isn't trimmed; whitespace counts toward the 300-char cap.
        if (!pageText.isNullOrBlank()) put("pageText", Redact.pii(pageText.take(MAX_PAGE_TEXT)))
    }

    /**
     * Pseudo page-identifier for a native screen: the title plus the raw path of [url]
     * (query stripped), length-bounded. Always returns a non-blank string.
     */
    fun pageIdentifier(title: String, url: String?): String {
        // A url that fails to parse, or has no path, drops the path part rather than failing the
        // call.
        val path = url?.let {
            try { URI(it).rawPath } catch (_: Throwable) { null }
        }.orEmpty()
        // Title is capped at 200 first, then the whole string at 300, which can cut the path
        // short.
        return ("Page: ${title.trim().take(200)}" + if (path.isEmpty()) "" else " ($path)").take(300)
    }

    /** Parses the reply; returns null when the envelope carries no `response` to show. */
    fun reply(json: JsonElement): String? =
        (json as? JsonObject)?.get("response")?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
}
