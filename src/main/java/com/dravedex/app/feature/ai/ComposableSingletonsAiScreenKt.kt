/*
 * Holds two fixed LazyList item lambdas for the AI screen: a card shown when AI consent is off,
 * and a message shown when the grade has nothing unlocked.
 */
package com.dravedex.app.feature.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravedex.app.feature.chat.AiConsentOffCard

/** Shared composable list items used by the AI screen. */
object ComposableSingletonsAiScreenKt {
    internal val consentOffItem: @Composable LazyItemScope.() -> Unit = {
        AiConsentOffCard()
    }

    /**
     * The LazyItemScope receiver lets this be passed straight to an item call.
     */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Nothing unlocked in this grade yet. Keep learning in CodeShaala and CoderLand!",
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
