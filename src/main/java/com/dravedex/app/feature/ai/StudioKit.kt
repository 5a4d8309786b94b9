package com.dravedex.app.feature.ai

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dravedex.app.AppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import kotlin.text.Charsets

/**
 * The Studio playback kit script. It is fetched from the server until one valid copy
 * (one that contains `playSound`) has been loaded. The bundled asset serves as the
 * instant and offline fallback.
 */
object StudioKit {
    private val state = mutableStateOf<String?>(null)
    /**
     * Reads the asset on every access until a copy is cached in state, so the bundled script is
     * available before any fetch finishes.
     */
    val text: String? get() = state.value ?: bundled()

    // Bundled fallback shipped in the APK assets.
    private fun bundled(): String? = runCatching {
        AppContainer.appContext.assets.open("studio-kit.js").use {
            it.readBytes().toString(Charsets.UTF_8)
        }
    }.getOrNull()?.takeIf { it.isNotBlank() }?.also { state.value = it }

    private var fetched = false
    suspend fun load(): String? {
        // Only a fetched copy sets this, so a cached asset alone still lets the next call try the
        // server.
        if (fetched) return text
        return withContext(Dispatchers.IO) {
            runCatching {
                AppContainer.okHttpClient.newCall(
                    Request.Builder().url("https://kitserver.example/ai/kit.js").build()
                ).execute().use { resp ->
                    if (resp.isSuccessful) {
                        // Bodies without playSound are ignored, leaving the current copy in place.
                        resp.body?.string()?.takeIf { it.contains("playSound") }
                            ?.let {
                                state.value = it
                                fetched = true
                            }
                    }
                }
            }
            // Failures are swallowed, so this returns the fetched, cached or bundled copy.
            text
        }
    }
}
