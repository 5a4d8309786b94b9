package com.dravedex.app.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Per-page accent.
 *
 *  - [main]      the page hero / chart / CTA colour.
 *  - [onPage]    foreground to use ON a page-coloured background.
 *  - [container] subtle highlight card fill.
 *  - [onContainer] text on that card.
 */
public data class CwAccent(
    val main: Color,
    val onPage: Color,
    val container: Color,
    val onContainer: Color,
)
