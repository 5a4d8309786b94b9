package com.dravedex.app.core.net

import android.content.Context
import android.webkit.CookieManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.serialization.Serializable
import okhttp3.Cookie

/** Where [PersistentCookieJar] keeps its cookies as one JSON string; `null` wipes it. */
interface CookieStorage {
    fun load(): String?
    fun save(value: String?)
}

/** The cookie JSON in EncryptedSharedPreferences (keys in the device's AndroidKeyStore). */
class EncryptedCookieStorage(context: Context) : CookieStorage {
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "cookies",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override fun load(): String? = prefs.getString(KEY, null)

    override fun save(value: String?) {
        prefs.edit().apply { if (value == null) remove(KEY) else putString(KEY, value) }.commit()
    }

    private companion object { const val KEY = "jar" }
}

/** A [Cookie] as it is persisted. */
@Serializable
data class StoredCookie(
    val name: String,
    val value: String,
    val expiresAt: Long,
    val domain: String,
    val path: String,
    val secure: Boolean,
    val httpOnly: Boolean,
    val hostOnly: Boolean,
) {
    fun toCookie(): Cookie = Cookie.Builder().name(name).value(value).expiresAt(expiresAt).path(path)
        .apply {
            if (hostOnly) hostOnlyDomain(domain) else domain(domain)
            if (secure) secure()
            if (httpOnly) httpOnly()
        }.build()

    companion object {
        fun from(c: Cookie) = StoredCookie(c.name, c.value, c.expiresAt, c.domain, c.path, c.secure, c.httpOnly, c.hostOnly)
    }
}

/** Mirrors the jar's cookies into the WebView's [CookieManager] so lesson pages share the session. */
class WebCookieSync(private val jar: PersistentCookieJar, private val baseUrl: String) {
    fun syncToWeb() {
        val manager = CookieManager.getInstance()
        for (c in jar.snapshot()) {
            manager.setCookie(baseUrl, "${c.name}=${c.value}; Path=${c.path}" + if (c.secure) "; Secure" else "")
        }
        manager.flush()
    }

    fun clearWeb() {
        CookieManager.getInstance().apply {
            removeAllCookies(null)
            flush()
        }
    }
}
