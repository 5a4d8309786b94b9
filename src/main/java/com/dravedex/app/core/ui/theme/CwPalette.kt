package com.dravedex.app.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Extended palette that the Material 3 scheme map cannot express: the
 * feature accents, the 3D-button bottom lip colours and utility tokens.
 * Provided via [LocalCwPalette] alongside the M3 colorScheme.
 */
data class CwPalette(
    val dark: Boolean,
    // ── Accent triplets ──
    val learn: CwAccent,
    val coderland: CwAccent,
    val battles: CwAccent,
    val ai: CwAccent,
    val progress: CwAccent,
    val neutral: CwAccent,
    val success: CwAccent,
    val danger: CwAccent,
    val si: CwAccent,
    val yourspace: CwAccent,
    // ── Border system ──
    val cardBorder: Color,
    val cardEdge: Color,
    // ── 3D button lip colours (one per background style) ──
    val primaryLip: Color,
    val tonalLip: Color,
    val dangerLip: Color,
    // ── Utility ──
    val shadow: Color,
    val skeleton: Color,
    val skeletonHighlight: Color,
) {
    /** Tick colour for finished items. */
    val completedDone: Color get() = success.main
    /** Secondary body text. */
    val muted: Color get() = neutral.onPage
}
