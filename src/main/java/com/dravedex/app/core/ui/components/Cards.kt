package com.dravedex.app.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * The app's full-width card. With [onClick] it is clickable ([enabled] switches that off); a
 * [gradient] paints over [containerColor]; a null [borderColor] draws no border.
 */
@Composable
fun CwCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    borderColor: Color? = CwTheme.palette.cardBorder,
    gradient: Brush? = null,
    shape: Shape = MaterialTheme.shapes.large,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = CardDefaults.cardColors(containerColor = containerColor)
    val border = borderColor?.let { BorderStroke(1.dp, it) }
    val body: @Composable ColumnScope.() -> Unit = {
        Column(
            Modifier.fillMaxWidth()
                .then(if (gradient != null) Modifier.background(gradient) else Modifier)
                .padding(contentPadding),
            verticalArrangement = verticalArrangement,
            content = content,
        )
    }
    if (onClick != null) {
        Card(onClick, modifier.fillMaxWidth(), enabled, shape, colors, border = border, content = body)
    } else {
        Card(modifier.fillMaxWidth(), shape, colors, border = border, content = body)
    }
}

/** A [CwCard] with an optional heading [title] above its content. */
@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    CwCard(modifier) {
        if (title != null) {
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { heading() })
        }
        content()
    }
}

/** A message on the [tone]'s container colour with an [icon], an optional [title] and [action]. */
@Composable
fun NoticeCard(
    text: String,
    modifier: Modifier = Modifier,
    tone: CwAccent,
    icon: CwIcon = CwIcons.Info,
    title: String? = null,
    action: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier.fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(tone.container)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CwIconView(icon, null, tint = tone.onContainer, size = 20.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            if (title != null) Text(title, style = MaterialTheme.typography.titleSmall, color = tone.onContainer)
            Text(text, style = MaterialTheme.typography.bodyMedium, color = tone.onContainer)
        }
        action?.invoke()
    }
}

/** A [CwCard] showing one count with its icon and label. */
@Composable
fun StatTile(icon: CwIcon, value: Int, label: String, accent: CwAccent, modifier: Modifier = Modifier) {
    CwCard(modifier, contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        IconBlob(icon, accent, size = 36.dp)
        Text("$value", style = MaterialTheme.typography.headlineSmall)
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A tappable list row: an icon in [accent], the [label], and [trailingIcon] at the end. */
@Composable
fun ActionRow(
    label: String,
    onClick: () -> Unit,
    leadingContent: CwIcon,
    accent: CwAccent,
    trailingIcon: CwIcon = CwIcons.ChevronRight,
) {
    Row(
        Modifier.fillMaxWidth()
            .clip(MaterialTheme.shapes.small)
            .bouncyClickable(onClick = onClick)
            .defaultMinSize(minHeight = 56.dp)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBlob(leadingContent, accent)
        Spacer(Modifier.width(12.dp))
        Text(label, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
        CwIconView(trailingIcon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, size = 20.dp)
    }
}
