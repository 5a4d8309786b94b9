package com.dravedex.app.core.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches every API response for a `401` that means the session has died. When it
 * sees one it calls [onExpired] (by default [SessionEvents.notifyExpired]).
 *
 * Not every 401 counts: a 401 from `/api/auth/login` is a failed sign-in, and other
 * `/api/auth/` routes only count when the server also clears its `cs_session` cookie
 * (empty value or `Max-Age=0`). Any other 401 is treated as expiry.
 */
class SessionExpiryInterceptor(
    private val onExpired: () -> Unit = { SessionEvents.notifyExpired() },
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (isExpiry(response.code, chain.request().url.encodedPath,
                response.headers("Set-Cookie"))
        ) {
            onExpired()
        }
        return response
    }

    companion object {
        /**
         * True iff the response is a genuine "session expired". A 401 from the login
         * route is never expiry; other auth routes need the server clearing
         * `cs_session`; any other 401 is expiry.
         */
        fun isExpiry(code: Int, path: String, setCookies: List<String>): Boolean {
            if (code != 401) return false
            // Only 401s under /api/auth/ are inspected further.
            if (!path.startsWith("/api/auth/")) return true   // any other API 401 = expired
            if (path == "/api/auth/login") return false        // failed sign-in, not logout
            // With no Set-Cookie headers this is false, so an auth-route 401 alone never signals
            // expiry.
            return setCookies.any { clearsSession(it) }        // other auth routes: only on cookie clear
        }

        /** True iff this `Set-Cookie` empties/expires the `cs_session` cookie. */
        fun clearsSession(header: String): Boolean {
            val h = header.trim()
            // The name must match exactly at the start, so a cookie such as cs_session2 is
            // ignored.
            if (!h.startsWith("cs_session=")) return false
            val value = h.substringAfter('=').substringBefore(';').trim()
            val emptied = value.isEmpty()
            // The lookahead rejects Max-Age=00 style prefixes like max-age=05; e.g.
            // "cs_session=abc; Max-Age=0" matches, "Max-Age=01" does not.
            val zeroMaxAge = Regex("(?i)max-age=0(?!\\d)").containsMatchIn(h)
            return emptied || zeroMaxAge
        }
    }
}
