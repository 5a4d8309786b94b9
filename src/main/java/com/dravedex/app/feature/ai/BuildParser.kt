package com.dravedex.app.feature.ai

import com.dravedex.app.core.net.appJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Pure-Kotlin mapping of an HTTP response from the studio build endpoint into a BuildOutcome.
 */
object BuildParser {
    /**
     * User-facing messages; a non-blank server "error" string always takes precedence over these.
     */
    const val MSG_NOT_CONNECTED = "CodeShaala AI is not connected yet. Ask your teacher."
    const val MSG_TOO_LONG = "The AI took too long. Please try again."
    const val MSG_NETWORK = "Could not reach the server. Check your connection and try again."
    const val MSG_GENERIC = "Something went wrong. Try again."

    /** Poll interval for the async result, and the give-up deadline. */
    const val POLL_MS = 1500L
    /**
     * 4 minutes = 240,000 ms, about 160 polls at POLL_MS.
     */
    const val GIVE_UP_MS = 4 * 60 * 1000L

    /**
     * Never throws: a null, malformed or non-object body becomes null and is handled as missing.
     */
    fun parse(httpCode: Int, body: String?): BuildOutcome {
        val obj = body?.let {
            try {
                appJson.parseToJsonElement(it) as? JsonObject
            } catch (e: Exception) {
                null
            }
        }
        val serverError = obj?.get("error")?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }

        // Any non-2xx is a failure even if the body claims ok=true.
        if (httpCode !in 200..299) {
            val msg = serverError ?: when (httpCode) {
                503 -> MSG_NOT_CONNECTED
                504 -> MSG_TOO_LONG
                429 -> "You have used all your builds for today. Come back tomorrow!"
                else -> MSG_GENERIC
            }
            val limit = httpCode == 429
            // Only a 403 whose body has aiConsent "false" marks consent off; other 403s are plain
            // failures.
            val consentOff = httpCode == 403 && obj?.get("aiConsent")?.jsonPrimitive?.contentOrNull == "false"
            return BuildOutcome.Failed(msg, httpCode, limitReached = limit, aiConsentOff = consentOff)
        }

        // 2xx with no parseable body is an error.
        if (obj == null) return BuildOutcome.Failed(MSG_GENERIC, httpCode)

        // A missing or non-"true" ok fails the 2xx response.
        val okTrue = obj["ok"]?.jsonPrimitive?.contentOrNull == "true"
        if (!okTrue) return BuildOutcome.Failed(serverError ?: MSG_GENERIC, httpCode)

        // ---- Async 202: the server kicked off a background build and returned a job id. This
        // is NOT an error — the caller polls GET /api/studio/result?id=<jobId> for the final
        // BuildOutcome.Built. ----
        val jobId = obj["jobId"]?.jsonPrimitive?.contentOrNull
        // Pending is only honoured on exactly 202; a pending flag on a 200 is read as a finished
        // build.
        if (httpCode == 202 && obj["pending"]?.jsonPrimitive?.contentOrNull == "true") {
            if (!jobId.isNullOrBlank()) return BuildOutcome.Pending(jobId)
            // pending without a usable jobId => fall through and read the body as a finished build.
        }

        // The safe cast leaves html null when the field is an object or array instead of throwing.
        val html = (obj["html"] as? JsonPrimitive)?.contentOrNull
            ?.takeIf { it.isNotBlank() }
        // A missing message becomes an empty string, and non-numeric used/limit become null.
        val message = obj["message"]?.jsonPrimitive?.contentOrNull ?: ""
        val used = obj["used"]?.jsonPrimitive?.intOrNull
        val limit = obj["limit"]?.jsonPrimitive?.intOrNull
        val notice = (obj["notice"] as? JsonPrimitive)?.contentOrNull
            ?.takeIf { it.isNotBlank() }
        return BuildOutcome.Built(message, html, used, limit, notice)
    }
}
