/*
 * Renders one lazy list row by looking up the log line at the given index and showing it in a
 * bubble.
 */
package com.dravedex.app.feature.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ItemContent(
    private val items: List<LogLine>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside the list throws.
        val line = items[index]
        LogBubble(line = line)
    }
}
