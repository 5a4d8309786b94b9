package com.dravedex.app.core.net

import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit

object HttpClientFactory {
    fun okHttp(cookieJar: CookieJar, userAgentSuffix: String, extraInterceptors: List<Interceptor>): OkHttpClient =
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            // The AI studio waits up to 50 s for a build, so reads may take that long.
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request()
                val ua = listOfNotNull(req.header("User-Agent") ?: System.getProperty("http.agent"), userAgentSuffix)
                chain.proceed(req.newBuilder().header("User-Agent", ua.joinToString(" ")).build())
            }
            .addInterceptor(SessionExpiryInterceptor())
            .apply { extraInterceptors.forEach { addInterceptor(it) } }
            .build()

    fun retrofit(client: OkHttpClient, baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(appJson.asConverterFactory("application/json".toMediaType()))
        .build()
}
