/*
 * Tests two rules on SessionExpiryInterceptor and one on ApiResult. isExpiry(status, path,
 * Set-Cookie values) and clearsSession(header) decide whether a 401 means the session is over.
 * ApiResult.parseError maps a status code and error body to a kind, a message, a server code and
 * details.
 */
package com.dravedex.app.core.net

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that decide when a 401 signs the user out, and how error bodies become messages. */
class SessionRulesTest {
    @Test
    fun onlyGenuineExpiryCounts() {
        // A 403 never counts as expiry.
        assertFalse(SessionExpiryInterceptor.isExpiry(403, "/api/lms/overview", emptyList()))
        // A 401 from an ordinary API path counts as expiry, even with no Set-Cookie headers.
        assertTrue(SessionExpiryInterceptor.isExpiry(401, "/api/lms/overview", emptyList()))
        // A 401 from the login path is never expiry, even when the reply clears the cookie.
        assertFalse(SessionExpiryInterceptor.isExpiry(401, "/api/auth/login", listOf("cs_session=; Max-Age=0")))
        // On /api/auth/me, a 401 counts as expiry only when the reply also clears the session
        // cookie.
        assertFalse(SessionExpiryInterceptor.isExpiry(401, "/api/auth/me", emptyList()))
        assertTrue(SessionExpiryInterceptor.isExpiry(401, "/api/auth/me", listOf("cs_session=; Path=/")))
    }

    @Test
    fun clearsSessionNeedsTheExactCookieEmptiedOrExpired() {
        // Only Max-Age written exactly as 0 counts, so "01" fails.
        assertTrue(SessionExpiryInterceptor.clearsSession("cs_session=abc; Max-Age=0"))
        assertFalse(SessionExpiryInterceptor.clearsSession("cs_session=abc; Max-Age=01"))
        // The cookie name must match exactly, so a name that merely starts with "cs_session"
        // fails.
        assertFalse(SessionExpiryInterceptor.clearsSession("cs_session2=; Max-Age=0"))
        // A header with no Max-Age=0 does not clear the session, even if it sets the cookie.
        assertFalse(SessionExpiryInterceptor.clearsSession("cs_session=abc; Path=/"))
    }

    @Test
    fun parseErrorMapsStatusAndBody() {
        // For a 5xx status the body's error text is ignored, and the fixed MSG_SERVER message is
        // used instead.
        val server = ApiResult.parseError(503, """{"error":"down"}""")
        assertEquals(ApiResult.Kind.Server, server.kind)
        assertEquals(ApiResult.MSG_SERVER, server.message)

        // A 401 with no body still gives the Unauthorized kind and its fixed message.
        val unauthorized = ApiResult.parseError(401, null)
        assertEquals(ApiResult.Kind.Unauthorized, unauthorized.kind)
        assertEquals(ApiResult.MSG_UNAUTHORIZED, unauthorized.message)

        // For a 4xx status the body's "error" becomes the message and "code" becomes serverCode.
        val client = ApiResult.parseError(403, """{"error":"No AI","code":"AI_OFF","aiConsent":false}""")
        assertEquals(ApiResult.Kind.Client, client.kind)
        assertEquals("No AI", client.message)
        assertEquals("AI_OFF", client.serverCode)
        assertTrue(client.flag("aiConsent", false))

        // An error that is only whitespace falls back to MSG_GENERIC.
        val blank = ApiResult.parseError(400, """{"error":"  "}""")
        assertEquals(ApiResult.MSG_GENERIC, blank.message)
        // A body that is a JSON array, or is not JSON at all, gives null details.
        assertNull(ApiResult.parseError(400, "[1,2]").details)
        assertNull(ApiResult.parseError(400, "not json").details)
    }
}
