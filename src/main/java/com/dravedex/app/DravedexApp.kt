/*
 * Application entry point that fills AppContainer before any activity runs and provides Coil's
 * shared image loader.
 */
package com.dravedex.app

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.network.okhttp.OkHttpNetworkFetcherFactory

class DravedexApp : Application(), SingletonImageLoader.Factory {
    override fun onCreate() {
        super.onCreate()
        AppContainer.init(this)
    }

    // Coil runs through our own OkHttp (cookie jar + UA).
    override fun newImageLoader(context: Context): ImageLoader = ImageLoader.Builder(context)
        .components {
            // The lambda reads AppContainer.okHttpClient only when Coil asks for it, after
            // onCreate has set it.
            add(OkHttpNetworkFetcherFactory(callFactory = { AppContainer.okHttpClient }))
        }
        .build()
}
