/*
 * Holds the app's colour palette as fixed Color constants and gradient Brush values on one
 * singleton object. Core surface, text and accent colours come first, then alias names that either
 * point at those core values or add extra shades, and last come brushes built from palette
 * entries. Callers read the properties directly, and every value is set once when the object first
 * initialises.
 */
package com.dravedex.app.core.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * App colour palette. The second block maps alias names onto the core
 * colours.
 */
public object CwColors {
    // ── Page surfaces ──
    public val Ink: Color = Color(0xFF0B0F1A)
    public val InkRaised: Color = Color(0xFF121827)
    public val InkCard: Color = Color(0xFF161E30)
    public val InkLine: Color = Color(0xFF232D44)

    // ── Gold, cream and text ──
    public val Gold: Color = Color(0xFFFFC24B)
    public val GoldDeep: Color = Color(0xFFE09A12)
    public val Cream: Color = Color(0xFFF4F1EA)
    public val Text: Color = Color(0xFFF1F4FA)      // high contrast on page bg
    public val TextMuted: Color = Color(0xFF8E9AB3)

    // ── Accents ──
    public val Blue: Color = Color(0xFF4C8DFF)
    public val BlueBright: Color = Color(0xFF6FA4FF)
    public val BlueDeep: Color = Color(0xFF2F6FE0)
    public val Green: Color = Color(0xFF2FD08A)
    public val Purple: Color = Color(0xFF9B7BFF)
    public val Amber: Color = Color(0xFFFFB547)
    public val Teal: Color = Color(0xFF2CD3E1)
    public val Rose: Color = Color(0xFFFF6FA3)
    public val Coral: Color = Color(0xFFFF7A59)
    public val Navy: Color = Color(0xFF0E1526)

    // ── Alias names mapped onto the palette above ──
    public val NavyDeep: Color = Ink
    /**
     * Object properties initialise top to bottom, so each alias here reads a value already set
     * above it; keep every alias below the property it names, or it would read an unset value.
     */
    public val Background: Color = NavyDeep
    public val Surface: Color = InkCard
    public val Border: Color = InkLine
    public val PaleBlue: Color = Color(0xFF17264A)
    public val Violet: Color = Blue
    public val VioletDeep: Color = BlueDeep
    public val VioletLight: Color = BlueBright
    public val VioletSoft: Color = PaleBlue
    public val Cyan: Color = Teal
    public val CyanDeep: Color = Color(0xFF1BA6B3)
    public val CyanSoft: Color = Color(0xFF0F3138)
    public val Sunny: Color = Gold
    public val SunnyDeep: Color = GoldDeep
    public val SunnySoft: Color = Color(0xFF33290F)
    public val CoralDeep: Color = Color(0xFFE0603F)
    public val CoralSoft: Color = Color(0xFF3A1F18)
    public val Mint: Color = Green
    public val MintDeep: Color = Color(0xFF1FA56C)
    public val MintSoft: Color = Color(0xFF103626)

    public val InkMuted: Color = TextMuted
    /**
     * Paper resolves through Background and NavyDeep to Ink, so changing Ink changes all four.
     */
    public val Paper: Color = Background
    public val NavySurface: Color = Surface
    public val NavyRaised: Color = Color(0xFF1C2539)
    public val Danger: Color = Color(0xFFFF6B6B)
    public val DangerDark: Color = Color(0xFFFF8A8A)
    public val Success: Color = Mint

    /** Light gold → gold. */
    public val AccentGradient: Brush = Brush.horizontalGradient(listOf(Color(0xFFFFD27A), Sunny))
    /**
     * With its default offsets, linearGradient runs from the top-left to the bottom-right corner
     * of the drawn area.
     */
    public val HeroGradient: Brush =
        Brush.linearGradient(listOf(Color(0xFF1B2440), InkRaised))
    public val NavyGradient: Brush =
        Brush.linearGradient(listOf(Color(0xFF1D2846), Color(0xFF131A2C)))
    public val BattleGradient: Brush =
        Brush.linearGradient(listOf(Color(0xFF2A1F52), Color(0xFF151B2E)))
    public val ContestGradient: Brush =
        Brush.horizontalGradient(listOf(Color(0xFF6E4FE0), Color(0xFF4A33B0)))
    /**
     * Uses Gold's RGB at alpha 0x33, about 20% opacity, fading to fully transparent;
     * radialGradient by default centres on the drawn area with a radius of half its shorter side.
     */
    public val GoldGlow: Brush =
        Brush.radialGradient(listOf(Color(0x33FFC24B), Color(0x00FFC24B)))
}
