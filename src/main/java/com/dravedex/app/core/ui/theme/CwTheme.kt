package com.dravedex.app.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Typed accessor for the extended palette — `CwTheme.palette`.
 * Colors: `MaterialTheme.colorScheme.primary` (M3).
 */
object CwTheme {
    /**
     * Reads the nearest provided palette; callers need a CwPalette supplied through LocalCwPalette
     * above them.
     */
    val palette: CwPalette
        @Composable
        @ReadOnlyComposable
        get() = LocalCwPalette.current
}
