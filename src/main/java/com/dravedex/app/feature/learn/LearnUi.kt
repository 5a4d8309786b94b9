package com.dravedex.app.feature.learn

import android.graphics.Color as AndroidColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import com.dravedex.app.core.ui.components.CwIcon
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.Pill
import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * Shared presentation helpers for the Learn surfaces: colour parsing, status chips,
 * accent mapping and icon resolution.
 *
 * The API hands colours over as hex strings; Compose needs ARGB. [parseHexColor] accepts
 * both `#AARRGGBB` and `#RRGGBB` and only falls back when the string is missing or
 * malformed, so colour nulls never crash a card.
 */

/**
 * Parses a hex colour (`#AARRGGBB` or `#RRGGBB`, any case) emitted by the API into a
 * Compose [Color]. Returns [fallback] for blank or malformed input rather than throwing —
 * a bad colour string must never break a card render.
 */
internal fun parseHexColor(hex: String?, fallback: Color = CwColors.Violet): Color {
    // Null, empty and whitespace-only strings skip parsing and return the fallback.
    if (hex.isNullOrBlank()) return fallback
    return try {
        // Surrounding whitespace is trimmed first. Only IllegalArgumentException is caught, so the
        // fallback covers strings that parseColor rejects.
        Color(AndroidColor.parseColor(hex.trim()))
    } catch (e: IllegalArgumentException) {
        // Malformed hex — use the brand fallback rather than crash the screen.
        fallback
    }
}

/**
 * Darkens [this] 35% toward black, so light colours can carry white text.
 */
internal fun Color.forWhiteText(): Color =
    lerp(this, Color.Black, 0.35f)

/**
 * Completion chip shared by subject, exam and unit rows. Keeps the meaning in the text
 * label (never colour alone) and exposes it as the content description.
 *
 * Accents: success (done), progress (in-progress), neutral (not-started).
 */
@Composable
internal fun StatusChip(status: ItemStatus, modifier: Modifier = Modifier, unitsDone: String? = null) {
    val p = CwTheme.palette
    val (label, accent, icon) = when (status) {
        ItemStatus.Done -> Triple("Done", p.success, CwIcons.CheckCircle)
        ItemStatus.InProgress -> Triple("In progress", p.progress, CwIcons.Hourglass)
        ItemStatus.NotStarted -> Triple("Not started", p.neutral, CwIcons.Circle)
    }
    // The units count is appended to the visible label, so screen readers hear the same text as
    // sighted users.
    val text = if (unitsDone != null) "$label · $unitsDone" else label
    Pill(
        text = text,
        accent = accent,
        modifier = modifier.semantics {
            // The description repeats the visible text with a "Status:" prefix, so colour is never
            // the only signal.
            contentDescription = "Status: $text"
        },
        icon = icon,
    )
}

/** Locked item — a neutral-accent pill with a lock icon. */
@Composable
internal fun LockedChip(modifier: Modifier = Modifier) {
    Pill(
        text = "Locked",
        accent = CwTheme.palette.neutral,
        modifier = modifier.semantics {
            contentDescription = "Status: locked"
        },
        icon = CwIcons.Lock,
    )
}

/** Token accent for a content [kind]. */
@Composable
internal fun kindAccent(kind: String): CwAccent {
    val p = CwTheme.palette
    // Matching is exact and case-sensitive. Any unlisted kind, including "ai", gets the ai accent,
    // so an unknown kind never throws.
    return when (kind) {
        "battle" -> p.battles
        "coderland" -> p.coderland
        "lesson" -> p.learn
        "challenge" -> p.progress
        else -> p.ai // ai / unknown
    }
}

/** Glyph for a content [kind]. */
internal fun kindIcon(kind: String): CwIcon = when (kind) {
    "battle" -> CwIcons.Battles
    "coderland" -> CwIcons.Maths
    "lesson" -> CwIcons.Learn
    "challenge" -> CwIcons.Puzzle
    else -> CwIcons.Star // ai / unknown
}
