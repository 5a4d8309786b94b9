/*
 * Builds the app's networking and storage objects once at startup and exposes each as a read-only
 * property. init creates one cookie jar and shares it with the web cookie sync, the OkHttp client
 * and the session repository, then builds Retrofit and the Api from that client. Every property is
 * lateinit, so reading one before init runs throws UninitializedPropertyAccessException.
 */
package com.dravedex.app

import android.content.Context
import com.dravedex.app.core.data.AppPrefs
import com.dravedex.app.core.net.Api
import com.dravedex.app.core.net.EncryptedCookieStorage
import com.dravedex.app.core.net.HttpClientFactory
import com.dravedex.app.core.net.PersistentCookieJar
import com.dravedex.app.core.net.SessionRepository
import com.dravedex.app.core.net.WebCookieSync
import com.dravedex.app.debug.DemoMode
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Plain manual dependency container.
 * Exactly one instance exists per process, built from [DravedexApp.onCreate].
 */
object AppContainer {
    /** Suffix appended to our app's User-Agent. */
    val userAgentSuffix: String
        get() = "DravedexApp/2.1.1"

    lateinit var appContext: Context
        private set
    lateinit var cookieJar: PersistentCookieJar
        private set
    lateinit var webCookieSync: WebCookieSync
        private set
    lateinit var okHttpClient: OkHttpClient
        private set
    lateinit var retrofit: Retrofit
        private set
    lateinit var api: Api
        private set
    lateinit var session: SessionRepository
        private set
    lateinit var prefs: AppPrefs
        private set

    /**
     * Order matters: each step uses an object made by a step above it.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        // The JVM property points the app at another server (a local one for runs and tests).
        val baseUrl = System.getProperty("dravedex.baseUrl") ?: "https://app.example/"
        // allowedHost is the host parsed from baseUrl, for example "app.example" for the default;
        // toHttpUrl throws IllegalArgumentException if the property is not a valid http or https
        // URL.
        cookieJar = PersistentCookieJar(EncryptedCookieStorage(appContext), allowedHost = baseUrl.toHttpUrl().host)
        webCookieSync = WebCookieSync(cookieJar, baseUrl = baseUrl)
        okHttpClient = HttpClientFactory.okHttp(
            cookieJar, userAgentSuffix,
            extraInterceptors = DemoMode.interceptors(),
        )
        retrofit = HttpClientFactory.retrofit(okHttpClient, baseUrl)
        api = retrofit.create(Api::class.java)
        session = SessionRepository(api, cookieJar, webCookieSync)
        prefs = AppPrefs(appContext)
    }
}
