package com.dravedex.app.feature.ai

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

/**
 * Runs when the effect leaves composition.
 */
class TtsDisposable(private val engine: Ref.ObjectRef<TextToSpeech?>, private val tts: MutableState<TextToSpeech?>) : DisposableEffectResult {

	override fun dispose() {
		val element = engine.element
		if (element != null) {
			// Stop before shutdown so speech in progress ends first.
			element.stop()
		}
		val remaining = engine.element
		if (remaining != null) {
			remaining.shutdown()
		}
		// Cleared so composables never hold a shut-down engine.
		tts.value = null
	}
}
