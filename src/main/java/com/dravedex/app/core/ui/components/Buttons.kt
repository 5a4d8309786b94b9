package com.dravedex.app.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * The app's button in one of the [CwButtonStyle]s. A Primary button with [gradient] is drawn on
 * the gold accent gradient. While [loading] it shows a spinner and takes no clicks.
 */
@Composable
fun CwButton(
    text: String,
    onClick: () -> Unit,
    style: CwButtonStyle = CwButtonStyle.Primary,
    leadingIcon: CwIcon? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    height: Dp = 52.dp,
    fullWidth: Boolean = true,
    gradient: Boolean = true,
) {
    val cs = MaterialTheme.colorScheme
    val (container, content) = when (style) {
        CwButtonStyle.Primary -> cs.primary to cs.onPrimary
        CwButtonStyle.Secondary -> Color.Transparent to cs.secondary
        CwButtonStyle.Tonal -> cs.secondaryContainer to cs.onSecondaryContainer
        CwButtonStyle.Danger -> cs.error to cs.onError
        CwButtonStyle.Ghost -> Color.Transparent to cs.primary
        CwButtonStyle.DangerGhost -> Color.Transparent to cs.error
    }
    val drawGradient = gradient && style == CwButtonStyle.Primary && enabled && !loading
    var mod = Modifier.height(height)
    if (fullWidth) mod = mod.fillMaxWidth()
    if (drawGradient) mod = mod.background(CwColors.AccentGradient, MaterialTheme.shapes.medium)
    Button(
        onClick = onClick,
        modifier = mod,
        enabled = enabled && !loading,
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (drawGradient) Color.Transparent else container,
            contentColor = if (drawGradient) CwColors.Ink else content,
        ),
        border = if (style == CwButtonStyle.Secondary) BorderStroke(1.dp, CwTheme.palette.cardBorder) else null,
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        } else if (leadingIcon != null) {
            CwIconView(leadingIcon, null, size = 18.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** The main call to action: a full-width Primary [CwButton] on the accent gradient. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false,
    height: Dp = 56.dp,
    leadingIcon: CwIcon? = null,
) {
    CwButton(text, onClick, leadingIcon = leadingIcon, enabled = enabled, loading = loading, height = height)
}

/** A round icon-only button filled with [fill]; [description] is what screen readers say. */
@Composable
fun RoundIconButton(
    icon: CwIcon,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    fill: Color,
    tint: Color,
) {
    FilledIconButton(
        onClick = onClick,
        modifier = modifier,
        colors = IconButtonDefaults.filledIconButtonColors(containerColor = fill, contentColor = tint),
    ) { CwIconView(icon, description) }
}

/** A small pill-shaped button for a top bar's actions. */
@Composable
fun HeaderPillButton(label: String, icon: CwIcon, onClick: () -> Unit) {
    FilledTonalButton(onClick = onClick, shape = MaterialTheme.shapes.extraLarge) {
        CwIconView(icon, null, size = 18.dp)
        Spacer(Modifier.width(6.dp))
        Text(label, style = MaterialTheme.typography.labelLarge)
    }
}

/** A selectable chip; [emoji] goes before the label. When selected it takes [accent]'s colours. */
@Composable
fun CwChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    emoji: String? = null,
    accent: CwAccent = CwTheme.palette.learn,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(if (emoji != null) "$emoji $label" else label) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = accent.container,
            selectedLabelColor = accent.onContainer,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            borderColor = CwTheme.palette.cardBorder,
            selectedBorderColor = accent.main,
        ),
    )
}
