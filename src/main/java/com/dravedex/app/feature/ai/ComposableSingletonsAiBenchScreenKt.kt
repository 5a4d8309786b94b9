/*
 * Holds ready-made composable lambdas for the studio bench screen: a thinking mascot, the
 * back-dialog title and body, a status line and a white check icon. Each is built once as a field,
 * so callers pass the same lambda each time instead of creating a new one.
 */
package com.dravedex.app.feature.ai

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood

/** Shared composable content used by the studio bench screen. */
object ComposableSingletonsAiBenchScreenKt {
    internal val mascotThinking: @Composable () -> Unit = {
        Mascot(size = 72.dp, mood = MascotMood.Thinking)
    }

    internal val backDialogTitle: @Composable () -> Unit = {
        Text("Go back to the project list?")
    }

    internal val backDialogText: @Composable () -> Unit = {
        Text("This project will close. Tap Save (top right) first if you want to keep it.")
    }

    /**
     * Takes the status string as its argument, matching AnimatedContent content that is keyed on
     * the status.
     */
    internal val statusText: @Composable AnimatedContentScope.(String) -> Unit = { status ->
        Text(
            status,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * A null content description leaves the check without an accessibility label.
     */
    internal val checkIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
        CwIconView(CwIcons.Check, null, tint = Color.White, size = 18.dp)
    }
}
