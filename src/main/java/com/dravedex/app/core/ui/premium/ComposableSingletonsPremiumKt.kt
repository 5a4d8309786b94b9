/*
 * Holds a single no-op RowScope composable lambda for reuse wherever empty row content is needed.
 */
package com.dravedex.app.core.ui.premium

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPremiumKt {
    // Empty RowScope content.
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {}
}
