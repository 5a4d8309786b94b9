package com.dravedex.app.core.net

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Result of an API call. The failure path carries a user-readable [message]
 * ready to render.
 */
sealed interface ApiResult<out T> {
    /**
     * Failure extends ApiResult<Nothing>, so it fits any ApiResult<T> without casting.
     */
    data class Success<T>(val value: T) : ApiResult<T>
    data class Failure(
        val kind: Kind,
        /** User-facing line — server error when available, else a sensible default. */
        val message: String,
        /** HTTP status, null for transport-level failures. */
        val httpCode: Int? = null,
        /** Machine code from the body's `code` field so screens can branch on it
         *  instead of parsing [message]; null when the server sent none. */
        val serverCode: String? = null,
        /** The parsed error body, when it was a JSON object. */
        val details: JsonObject? = null,
    ) : ApiResult<Nothing> {
        /** True when [details] holds a boolean [key] equal to [value]. */
        fun flag(key: String, value: Boolean = true): Boolean =
            (details?.get(key) as? JsonPrimitive)?.booleanOrNull == value
    }

    /** Why a call failed. */
    enum class Kind {
        /** Request never reached a server response. */
        Network,
        /** HTTP 401 — the session is gone. */
        Unauthorized,
        /** Other error status below 500. */
        Client,
        /** HTTP 5xx — server broke. */
        Server,
        /** The body wasn't the shape we expected. */
        Parse,
    }

    /** Value or null. */
    val valueOrNull: T? get() = (this as? Success)?.value
    /** The failure or null. */
    val errorOrNull: Failure? get() = this as? Failure

    companion object {
        const val MSG_NETWORK = "Network error. Please try again."
        const val MSG_GENERIC = "Something went wrong. Please try again."
        const val MSG_SERVER = "Server error. Please try again."
        const val MSG_UNAUTHORIZED = "Your session expired. Please log in again."

        /**
         * Builds a [Failure] from an error response, using the body's `error`
         * text and `code` when present so the user sees the real reason rather
         * than just the status code.
         */
        fun parseError(httpCode: Int, body: String?, json: Json = Json { ignoreUnknownKeys = true }): Failure {
            // Any status of 500 or more returns before the body is read, so a server `error` text
            // or `code` on a 5xx never reaches the user; serverCode and details stay null.
            if (httpCode >= 500) return Failure(Kind.Server, MSG_SERVER, httpCode)
            val obj = parseObject(body, json)
            // A blank `error` counts as absent, so the message falls back to the status default
            // rather than rendering an empty line.
            val serverMessage = (obj?.get("error") as? JsonPrimitive)
                ?.contentOrNull?.takeIf { it.isNotBlank() }
            val serverCode = (obj?.get("code") as? JsonPrimitive)
                ?.contentOrNull?.takeIf { it.isNotBlank() }
            // Only 401 maps to Unauthorized; every other status below 500 is Client, including
            // codes under 400 if a caller passes them.
            val kind = when (httpCode) {
                401 -> Kind.Unauthorized
                else -> Kind.Client
            }
            val fallback = when (kind) {
                Kind.Unauthorized -> MSG_UNAUTHORIZED
                else -> MSG_GENERIC
            }
            return Failure(
                kind = kind,
                message = serverMessage ?: fallback,
                httpCode = httpCode,
                serverCode = serverCode,
                details = obj,
            )
        }

        private fun parseObject(body: String?, json: Json): JsonObject? {
            // Null, empty or whitespace-only bodies skip parsing and yield null details, so
            // [Failure.flag] is false for every key.
            if (body.isNullOrBlank()) return null
            return try {
                // A body that parses to an array or primitive yields null, same as malformed JSON;
                // callers see no difference between the two.
                json.parseToJsonElement(body) as? JsonObject
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Pulls just the server `error` string out of a failed-response body, or
         * null.
         */
        fun extractError(body: String?, json: Json = Json { ignoreUnknownKeys = true }): String? {
            if (body.isNullOrBlank()) return null
            return try {
                // jsonPrimitive throws when `error` is an object or array; the catch turns that
                // into null. parseError uses a safe cast instead and just falls back.
                val obj = json.parseToJsonElement(body) as? JsonObject ?: return null
                obj["error"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
            } catch (e: Exception) {
                null
            }
        }
    }
}
