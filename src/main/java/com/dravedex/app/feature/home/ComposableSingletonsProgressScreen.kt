package com.dravedex.app.feature.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.dravedex.app.feature.chat.HelpButton

/**
 * One shared lambda instance for the top-bar action, reused across recompositions.
 */
object ComposableSingletonsProgressScreen {
    /** Help action shown in the progress screen's top bar. */
    internal val helpAction: @Composable RowScope.() -> Unit = {
        HelpButton("Page: My progress")
    }
}
