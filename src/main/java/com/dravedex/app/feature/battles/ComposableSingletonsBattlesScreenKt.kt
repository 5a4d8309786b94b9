/*
 * Holds two fixed lazy-list item lambdas for the Battles list: a muted text row for when the
 * filter leaves no challenges, and a reminder card row. Each is one stored value, so every use
 * shares the same lambda instance.
 */
package com.dravedex.app.feature.battles

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.motion.enterStagger

/** Singleton lambda holders so they aren't reallocated on each recomposition. */
internal object ComposableSingletonsBattlesScreenKt {
  // Shown when no challenge matches the active filter.
  val noMatchesItem: @Composable LazyItemScope.() -> Unit = {
      Text(
          "No challenges match that filter.",
          modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodyMedium,
      )
  }

  /**
   * Shows ReminderCard with the enterStagger(1) modifier. It reads no outside state, so one stored
   * instance serves every use.
   */
  val reminderCardItem: @Composable LazyItemScope.() -> Unit = {
      ReminderCard(Modifier.enterStagger(1))
  }
}
