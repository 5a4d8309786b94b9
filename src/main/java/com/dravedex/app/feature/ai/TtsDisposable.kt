/*
 * Releases a text-to-speech engine when a composable effect is disposed, then clears the state
 * holding it.
 */
package com.dravedex.app.feature.ai

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

class TtsDisposable(
    private val engine: Ref.ObjectRef<TextToSpeech?>,
    private val tts: MutableState<TextToSpeech?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Stop halts speech before shutdown; a null engine skips both.
        engine.element?.stop()
        engine.element?.shutdown()
        tts.value = null
    }
}
