package com.dravedex.app.core.net

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Thread-safe, persistent [CookieJar] that (a) keeps the session across restarts
 * via [CookieStorage] and (b) never stores or sends cookies for hosts other than
 * the allowed host and its subdomains.
 */
class PersistentCookieJar(
    private val storage: CookieStorage,
    private val allowedHost: String = "site.example",
    private val clock: () -> Long = { System.currentTimeMillis() },
) : CookieJar {

    // Guards the cookie map and every storage write, so storage sees saves in the same order the
    // map changed.
    private val lock = Any()
    // name|domain|path -> cookie (last write wins, like a real jar)
    private val cookies = LinkedHashMap<String, Cookie>()

    init {
        storage.load()?.let { raw ->
            if (raw.isBlank()) return@let
            try {
                // Persisted cookies come back through StoredCookie; any decode or conversion
                // failure lands in the catch below and wipes the store.
                val stored = appJson.decodeFromString<List<StoredCookie>>(raw)
                stored.map { it.toCookie() }
                    .filter { !isExpired(it) }
                    .forEach { cookies[key(it)] = it }
            } catch (_: Exception) {
                // Corrupt or unreadable store — start fresh rather than crash.
                storage.save(null)
            }
        }
    }

    /** Only the allowed host (and its subdomains) ever get their cookies persisted/sent. */
    fun isAllowedHost(host: String) = host == allowedHost || host.endsWith(".$allowedHost")

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (!isAllowedHost(url.host)) return
        synchronized(lock) {
            var changed = false
            for (cookie in cookies) {
                // A cookie whose domain falls outside the allowed host is dropped, even when the
                // response came from an allowed host.
                if (!isAllowedHost(cookie.domain)) continue
                // An already-expired cookie is the server deleting it, so it removes the stored
                // entry instead of being kept.
                if (isExpired(cookie)) {
                    if (this.cookies.remove(key(cookie)) != null) changed = true
                } else {
                    this.cookies[key(cookie)] = cookie
                    changed = true
                }
            }
            // Storage is written only when the map actually changed, so responses with no relevant
            // cookies cost no write.
            if (changed) persistLocked()
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        if (!isAllowedHost(url.host)) return emptyList()
        synchronized(lock) {
            // Expired cookies are filtered on read but left in the map until the next persist or
            // restart drops them.
            return cookies.values.filter { !isExpired(it) && it.matches(url) }
        }
    }

    fun snapshot(): List<Cookie> = synchronized(lock) {
        cookies.values.filter { !isExpired(it) }
    }

    fun hasCookie(name: String) = snapshot().any { it.name == name }

    fun clear() {
        synchronized(lock) {
            cookies.clear()
            storage.save(null)
        }
    }

    private fun persistLocked() {
        val live = cookies.values.filter { !isExpired(it) }
        storage.save(appJson.encodeToString(live.map { StoredCookie.from(it) }))
    }

    // A cookie expiring exactly now counts as expired.
    private fun isExpired(c: Cookie) = c.expiresAt <= clock()

    // Last-write-wins key: name + domain + path
    private fun key(c: Cookie) = "${c.name}|${c.domain}|${c.path}"

    companion object {
        const val SESSION_COOKIE = "cs_session"
    }
}
