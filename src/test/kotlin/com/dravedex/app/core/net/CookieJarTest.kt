/*
 * Unit tests for PersistentCookieJar over an in-memory CookieStorage, with an injected clock so
 * expiry does not depend on real time. They check the allowed host, expiry and replacement, the
 * StoredCookie round trip, and the wiping of an unreadable store. The last test checks how apiCall
 * turns a Retrofit Response or a thrown exception into an ApiResult of each Kind.
 */
package com.dravedex.app.core.net

import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import java.io.IOException

/** The cookie jar's host, expiry and corrupt-store rules, and apiCall's mapping of outcomes. */
class CookieJarTest {
    /**
     * A test double for storage, where value null means nothing is stored. Two jars built on the
     * same instance share it, as a restart would.
     */
    private class MemoryStorage(var value: String? = null) : CookieStorage {
        override fun load() = value
        override fun save(value: String?) { this.value = value }
    }

    /**
     * A URL on the allowed host, used for both saving and loading.
     */
    private val api = "https://app.example/api/auth/login".toHttpUrl()
    /**
     * The cookie expires at now + maxAgeMs. A negative maxAgeMs puts the expiry in the past, e.g.
     * 1_000 - 1 = 999.
     */
    private fun cookie(domain: String, maxAgeMs: Long, now: Long) =
        Cookie.Builder().name("cs_session").value("t1").domain(domain).path("/").expiresAt(now + maxAgeMs).httpOnly().build()

    @Test
    fun keepsOnlyTheAllowedHostAndSurvivesARestart() {
        val storage = MemoryStorage()
        val jar = PersistentCookieJar(storage, allowedHost = "app.example", clock = { 1_000 })
        // A cookie from a host other than the allowed one is not stored at all, so storage stays
        // null.
        jar.saveFromResponse("https://other.example/".toHttpUrl(), listOf(cookie("other.example", 60_000, 1_000)))
        assertNull(storage.value)
        jar.saveFromResponse(api, listOf(cookie("app.example", 60_000, 1_000)))
        // A second jar reads what the first one wrote. At 2_000 the cookie, which expires at
        // 61_000, is still live.
        val restarted = PersistentCookieJar(storage, allowedHost = "app.example", clock = { 2_000 })
        assertEquals(listOf("t1"), restarted.loadForRequest(api).map { it.value })
        // Nothing is returned for a request to any other host.
        assertEquals(emptyList<Cookie>(), restarted.loadForRequest("https://other.example/".toHttpUrl()))
    }

    @Test
    fun expiredCookiesAreDroppedAndAnExpiredReplyDeletes() {
        val storage = MemoryStorage()
        val jar = PersistentCookieJar(storage, allowedHost = "app.example", clock = { 1_000 })
        jar.saveFromResponse(api, listOf(cookie("app.example", 60_000, 1_000)))
        // At 61_000, exactly 1_000 + 60_000, the cookie already counts as expired and is dropped
        // when loading.
        assertTrue(PersistentCookieJar(storage, "app.example", clock = { 61_000 }).snapshot().isEmpty())
        // A reply carrying the same cookie with a past expiry removes the stored one.
        jar.saveFromResponse(api, listOf(cookie("app.example", -1, 1_000)))
        assertTrue(!jar.hasCookie("cs_session"))
    }

    @Test
    fun storedCookieRoundTripsAndACorruptStoreIsWiped() {
        val c = cookie("app.example", 60_000, 1_000)
        // A cookie converted to StoredCookie and back must equal the original in every field.
        assertEquals(c, StoredCookie.from(c).toCookie())
        val storage = MemoryStorage("{not json")
        // An unreadable store gives an empty jar and is cleared to null, so the bad data is not
        // read again.
        assertTrue(PersistentCookieJar(storage, "app.example").snapshot().isEmpty())
        assertNull(storage.value)
    }

    @Test
    fun apiCallMapsEveryOutcome() = runBlocking {
        // A successful response with a body maps straight to Success carrying that body.
        assertEquals(ApiResult.Success("ok"), apiCall { Response.success("ok") })
        val json = "application/json".toMediaType()
        // A 400 response whose body holds an "error" field becomes an error carrying that message
        // and the status code.
        val client = apiCall<String> { Response.error(400, """{"error":"Wrong PIN"}""".toResponseBody(json)) }
        assertEquals("Wrong PIN", client.errorOrNull?.message)
        assertEquals(400, client.errorOrNull?.httpCode)
        // A 502 with an empty body is classed as Server.
        assertEquals(ApiResult.Kind.Server, apiCall<String> { Response.error(502, "".toResponseBody(json)) }.errorOrNull?.kind)
        // An IOException thrown by the call is classed as Network.
        assertEquals(ApiResult.Kind.Network, apiCall<String> { throw IOException("down") }.errorOrNull?.kind)
        // A successful response with a null body is classed as Parse.
        assertEquals(ApiResult.Kind.Parse, apiCall<String?> { Response.success(null) }.errorOrNull?.kind)
    }
}
