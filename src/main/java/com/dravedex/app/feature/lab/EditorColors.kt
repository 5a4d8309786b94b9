/*
 * Gives each role in the dark code editor one fixed ARGB colour: background, gutter, text, syntax
 * classes, cursor and key bar.
 */
package com.dravedex.app.feature.lab

import androidx.compose.ui.graphics.Color

/** Colours for the dark code editor. */
object EditorColors {
    val Bg = Color(0xFF0E1424)
    val Gutter = Color(0xFF5F7393)
    val Text = Color(0xFFE6EDF7)
    val Keyword = Color(0xFFFF8BC8)
    val Builtin = Color(0xFF7CC4FF)
    val String = Color(0xFFFFD479)
    val Number = Color(0xFFB5F28A)
    val Comment = Color(0xFF7D8FAD)
    val Cursor = Color(0xFF6FE3FF)
    val KeyBg = Color(0xFF1C2539)
}
