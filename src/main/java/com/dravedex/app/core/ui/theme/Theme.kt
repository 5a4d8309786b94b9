/*
 * Defines the app's Compose theme, with a light and a dark set of values for both Material and the
 * app's own color palette, plus shared shapes, font families and a type scale. DravedexTheme picks
 * one side from a single dark flag and publishes the palette through LocalCwPalette. It then
 * installs the matching Material color scheme together with the shapes and typography, and wraps
 * the content in ProvideMotion. Screens read Material values through MaterialTheme and app colors
 * through LocalCwPalette, so both stay on the same light or dark side.
 */
package com.dravedex.app.core.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.dravedex.app.R
import com.dravedex.app.core.ui.motion.ProvideMotion

/**
 * Builds one CwAccent from four packed 0xAARRGGBB longs, in the order main, onPage, container and
 * onContainer, so every palette entry below must list its colors in that order. The success entry
 * repeats the coderland literals in both palettes, but as separate values, so editing one does not
 * change the other.
 */
private fun acc(main: Long, onPage: Long, container: Long, onContainer: Long) =
    CwAccent(Color(main), Color(onPage), Color(container), Color(onContainer))

/** Dark-mode palette. */
private val DarkPalette = CwPalette(
    dark = true,
    learn = acc(0xFF4C8DFF, 0xFF8DB6FF, 0xFF15264A, 0xFFCFE0FF),
    coderland = acc(0xFF2FD08A, 0xFF7FE6B6, 0xFF0F3326, 0xFFC3F5DD),
    battles = acc(0xFF9B7BFF, 0xFFC4B2FF, 0xFF241B47, 0xFFE3DAFF),
    ai = acc(0xFFFFB547, 0xFFFFD28A, 0xFF3A2A0E, 0xFFFFE7BF),
    progress = acc(0xFFFFC24B, 0xFFFFD98C, 0xFF3A2D0D, 0xFFFFEBC2),
    neutral = acc(0xFF6E7A93, 0xFF9AA6BE, 0xFF1C2539, 0xFFD5DCEA),
    success = acc(0xFF2FD08A, 0xFF7FE6B6, 0xFF0F3326, 0xFFC3F5DD),
    danger = acc(0xFFFF6B6B, 0xFFFF9C9C, 0xFF3D1719, 0xFFFFD3D3),
    si = acc(0xFF2CD3E1, 0xFF86E8F0, 0xFF0D3238, 0xFFC6F5F9),
    yourspace = acc(0xFFFF6FA3, 0xFFFFA5C5, 0xFF3D1528, 0xFFFFD6E5),
    cardBorder = CwColors.InkLine,
    cardEdge = Color(0xFF070A12),
    primaryLip = CwColors.GoldDeep,
    tonalLip = Color(0xFF2A2210),
    dangerLip = Color(0xFF8A1F1F), shadow = Color.Black,
    skeleton = Color(0xFF1A2236), skeletonHighlight = Color(0xFF232D44),
)

/** Light-mode palette. */
private val LightPalette = CwPalette(
    dark = false,
    learn = acc(0xFF2F6FE0, 0xFF1F57BD, 0xFFE6EEFF, 0xFF143C86),
    coderland = acc(0xFF15A86B, 0xFF0E7A4E, 0xFFE0F6EC, 0xFF0B5E3C),
    battles = acc(0xFF7B5BE6, 0xFF5A3CC4, 0xFFEEE9FF, 0xFF3E2790),
    ai = acc(0xFFE89A1C, 0xFF8A5A00, 0xFFFFF2DA, 0xFF6B4600),
    progress = acc(0xFFE0A01C, 0xFF8A5A00, 0xFFFFF2DA, 0xFF6B4600),
    neutral = acc(0xFF8A94A8, 0xFF5B667C, 0xFFF0F2F6, 0xFF3A4458),
    success = acc(0xFF15A86B, 0xFF0E7A4E, 0xFFE0F6EC, 0xFF0B5E3C),
    danger = acc(0xFFD92D20, 0xFFB42318, 0xFFFEE4E2, 0xFF912018),
    si = acc(0xFF14A8B6, 0xFF0B7A85, 0xFFDDF6F8, 0xFF0A5A62),
    yourspace = acc(0xFFE5487F, 0xFFB4264B, 0xFFFDE9F0, 0xFF8F1D3B),
    cardBorder = Color(0xFFE6E1D6),
    cardEdge = Color(0xFFE6E1D6),
    primaryLip = Color(0xFF9C6A00),
    tonalLip = Color(0xFFEBDDBC),
    dangerLip = Color(0xFF912018), shadow = Color(0xFF3A2E12),
    skeleton = Color(0xFFEFEBE2), skeletonHighlight = Color(0xFFF8F6F1),
)

/** Current app palette; the light palette unless a theme provides another. */
val LocalCwPalette = staticCompositionLocalOf { LightPalette }

// ── Light scheme ─────────────────────────────────────────────────────────────
private val LightScheme = lightColorScheme(
    primary = Color(0xFF9C6A00),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFFFFEFC7),
    onPrimaryContainer = Color(0xFF4A3300),
    secondary = Color(0xFF141A2B),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFEDE8DD),
    onSecondaryContainer = Color(0xFF141A2B),
    tertiary = Color(0xFF7B5BE6),
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFFEEE9FF),
    onTertiaryContainer = Color(0xFF3E2790),
    background = Color(0xFFF7F4EE),
    onBackground = Color(0xFF141A2B),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF141A2B),
    surfaceVariant = Color(0xFFF0ECE3),
    onSurfaceVariant = Color(0xFF636B7D),
    surfaceContainerLowest = Color(0xFFFFFFFF),
    surfaceContainerLow = Color(0xFFFBF9F5),
    surfaceContainer = Color(0xFFF4F0E8),
    surfaceContainerHigh = Color(0xFFFFFFFF),
    surfaceContainerHighest = Color(0xFFEAE5DA),
    inverseSurface = Color(0xFF141A2B),
    inverseOnSurface = Color(0xFFFFFFFF),
    error = Color(0xFFD92D20),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFEE4E2),
    onErrorContainer = Color(0xFF7A271A),
    outline = Color(0xFFC9C2B3),
    outlineVariant = Color(0xFFE6E1D6),
)

// ── Dark scheme ──────────────────────────────────────────────────────────────
// Ink base, gold primary, purple tertiary; surfaces carry the ink stepping.
private val DarkScheme = darkColorScheme(
    primary = CwColors.Gold,
    onPrimary = Color(0xFF1F1500),
    primaryContainer = Color(0xFF33290F),
    onPrimaryContainer = Color(0xFFFFE3A6),
    secondary = CwColors.Text,
    onSecondary = CwColors.Ink,
    secondaryContainer = Color(0xFF1C2539),
    onSecondaryContainer = CwColors.Text,
    tertiary = CwColors.Purple,
    onTertiary = Color(0xFFFFFFFF),
    tertiaryContainer = Color(0xFF241B47),
    onTertiaryContainer = Color(0xFFE3DAFF),
    background = CwColors.Ink,
    onBackground = CwColors.Text,
    surface = CwColors.InkCard,
    onSurface = CwColors.Text,
    surfaceVariant = Color(0xFF1C2539),
    onSurfaceVariant = CwColors.TextMuted,
    // surface container stepping
    surfaceContainerLowest = Color(0xFF080B14),
    surfaceContainerLow = CwColors.InkRaised,
    surfaceContainer = Color(0xFF141B2B),
    surfaceContainerHigh = Color(0xFF1A2236),
    surfaceContainerHighest = Color(0xFF212B42),
    inverseSurface = CwColors.Cream,
    inverseOnSurface = CwColors.Ink,
    outline = Color(0xFF3A4762),
    outlineVariant = CwColors.InkLine,
    error = CwColors.Danger,
    onError = Color(0xFF2B0606),
    errorContainer = Color(0xFF3D1719),
    onErrorContainer = Color(0xFFFFD3D3),
)

/**
 * Gives the five Material shape slots corner radii that grow from 8dp to 28dp; each component
 * takes its corners from whichever slot it reads, so changing a radius here affects every
 * component that uses that slot.
 */
private val CwShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/**
 * The ExtraBold entry reuses the jakarta_700 file, so ExtraBold text renders with the same glyphs
 * as Bold. Compose maps any weight that is not listed here onto one of these entries.
 */
val Jakarta = FontFamily(
    Font(R.font.jakarta_400, FontWeight.Normal),
    Font(R.font.jakarta_500, FontWeight.Medium),
    Font(R.font.jakarta_600, FontWeight.SemiBold),
    Font(R.font.jakarta_700, FontWeight.Bold),
    Font(R.font.jakarta_700, FontWeight.ExtraBold),
)

/**
 * Lists no Normal or Medium weight. CwTypography uses this family only at Bold, so a style that
 * asks for a lighter weight gets one of the listed files instead.
 */
val Serif = FontFamily(
    Font(R.font.fraunces_600, FontWeight.SemiBold),
    Font(R.font.fraunces_700, FontWeight.Bold),
    Font(R.font.fraunces_700, FontWeight.ExtraBold),
)

/**
 * Has a single Medium entry, so every weight requested from this family is served by mono_500.
 */
val CodeFont = FontFamily(
    Font(R.font.mono_500, FontWeight.Medium),
)

// Aliases: headings use the serif family, body text uses Jakarta.
val Baloo = Serif
/**
 * The aliases point to the same FontFamily objects. CwTypography refers only to the aliases, so a
 * change to Jakarta or Serif reaches every style built from them.
 */
val Nunito = Jakarta

/**
 * Converts the plain numbers into TextStyle units. Size and line height become sp, and tracking
 * becomes em, which is a fraction of the font size. For example, labelSmall passes 11.0 and 0.02,
 * which gives 0.22sp of letter spacing, while displayLarge passes 34.0 and -0.010, which tightens
 * letters by 0.34sp.
 */
private fun t(family: FontFamily, size: Double, line: Int, weight: FontWeight, tracking: Double = 0.0) =
    TextStyle(
        fontFamily = family,
        fontSize = size.sp,
        fontWeight = weight,
        lineHeight = line.sp,
        letterSpacing = tracking.em,
    )

// Full Material type scale mapped onto the brand families.
private val CwTypography = Typography(
    displayLarge = t(Baloo, 34.0, 40, FontWeight.Bold, -0.010),
    displayMedium = t(Baloo, 30.0, 36, FontWeight.Bold, -0.010),
    displaySmall = t(Baloo, 27.0, 33, FontWeight.Bold, -0.010),
    headlineLarge = t(Baloo, 24.0, 30, FontWeight.Bold, -0.005),
    headlineMedium = t(Baloo, 22.0, 28, FontWeight.Bold),
    headlineSmall = t(Baloo, 19.0, 25, FontWeight.Bold),
    titleLarge = t(Baloo, 17.0, 23, FontWeight.Bold),
    titleMedium = t(Nunito, 15.0, 20, FontWeight.Bold),
    titleSmall = t(Nunito, 14.0, 19, FontWeight.SemiBold),
    bodyLarge = t(Nunito, 15.0, 22, FontWeight.Normal),
    bodyMedium = t(Nunito, 14.0, 20, FontWeight.Normal),
    bodySmall = t(Nunito, 12.5, 17, FontWeight.Medium),
    labelLarge = t(Nunito, 14.0, 18, FontWeight.Bold),
    labelMedium = t(Nunito, 12.5, 16, FontWeight.SemiBold),
    labelSmall = t(Nunito, 11.0, 14, FontWeight.SemiBold, 0.02),
)

/**
 * When darkTheme is not passed, it follows the system dark setting read during composition.
 * Callers can pass the flag to force one side.
 */
@Composable
fun DravedexTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Uses the same flag as the Material scheme below. This keeps app colors and Material colors
    // from mixing light and dark values.
    val palette = if (darkTheme) DarkPalette else LightPalette
    // The local is static, so providing a different palette recomposes all content under this
    // provider instead of only the places that read it. Code that reads LocalCwPalette outside any
    // provider gets LightPalette.
    CompositionLocalProvider(LocalCwPalette provides palette) {
        // Chosen inside the provider, so the palette is already available to everything
        // MaterialTheme composes.
        val scheme = if (darkTheme) DarkScheme else LightScheme
        // MaterialTheme supplies the chosen colors, CwShapes and CwTypography to its content.
        // ProvideMotion is nested innermost, so the app content it receives can read the palette,
        // the Material theme and the motion settings.
        MaterialTheme(
            colorScheme = scheme,
            shapes = CwShapes,
            typography = CwTypography,
        ) {
            // motion settings are provided to the whole app content
            ProvideMotion(content)
        }
    }
}
