/*
 * Holds fixed pieces of the build screen as composable lambdas that are created once and reused.
 * They cover robot art and two lines of white text for a banner, plus the Save and Cancel labels
 * and the title of the save dialog. Each lambda's receiver (BoxScope, ColumnScope, RowScope)
 * matches the layout slot it is placed in.
 */
package com.dravedex.app.feature.lab

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.premium.RobotArt

/** Composable lambdas of the build screen that capture nothing, created once. */
object ComposableSingletonsBuildScreenKt {
  internal val bannerArt: @Composable BoxScope.() -> Unit = {
    RobotArt(76.dp)
  }

  /**
   * The subtitle is drawn at 85% opacity so it looks softer than the full-white title above it.
   */
  internal val bannerText: @Composable ColumnScope.() -> Unit = {
    Text("CodeShaala AI", color = Color.White, style = MaterialTheme.typography.titleLarge)
    Text(
      "Describe a game, tool or website and watch AI build it.",
      color = Color.White.copy(alpha = 0.85f),
      style = MaterialTheme.typography.bodySmall,
    )
  }

  internal val saveLabel: @Composable RowScope.() -> Unit = {
    Text("Save")
  }

  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val saveDialogTitle: @Composable () -> Unit = {
    Text("Save program")
  }
}
