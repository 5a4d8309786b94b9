/*
 * Holds a composable list item, kept as one shared lambda, that shows a single muted placeholder
 * line inside a lazy list's item scope.
 */
package com.dravedex.app.feature.coderland

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletons {

    internal object CoderlandGradeScreenKt {

        /** Message shown in the list while no chapter has been started. */
        internal val `lambda$672524466`: @Composable LazyItemScope.() -> Unit = @Composable {
            // onSurfaceVariant with bodyMedium makes the hint read as secondary text.
            Text(
                text = "Nothing started yet. Open Chapter 1 to begin!",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
