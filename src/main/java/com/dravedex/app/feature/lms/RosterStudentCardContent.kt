package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons

// Per-student card body: avatar + name, with the student's actions (Reset
// PIN / Remove / optional Delete account) in a FlowRow.
@Composable
internal fun ColumnScope.RosterStudentCardContent(
    student: RosterStudent,
    busy: Boolean,
    onReset: (RosterStudent) -> Unit,
    onRemove: (RosterStudent) -> Unit,
    onErase: ((RosterStudent) -> Unit)?,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        InitialAvatar(student.name)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the name column the width left after the avatar and spacer, so a long
        // name can't push past the card edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = student.name, style = MaterialTheme.typography.titleSmall)
            // The username is shown after a literal "@"; an empty username renders as "@" alone.
            Text(
                text = "@${student.username}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    // FlowRow so the actions wrap to a second line instead of
    // overflowing the card.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Every per-student action gets a 48 dp minimum height.
        CwButton(
            text = "Reset PIN",
            onClick = { onReset(student) },
            style = CwButtonStyle.Tonal,
            leadingIcon = CwIcons.Key,
            enabled = !busy,
            height = 48.dp,
        )
        // All buttons read the same busy flag, so while it is true every action is disabled at
        // once.
        CwButton(
            text = "Remove",
            onClick = { onRemove(student) },
            style = CwButtonStyle.DangerGhost,
            enabled = !busy,
            height = 48.dp,
        )
        // The caller passes onErase == null to omit the
        // per-student erasure button entirely.
        if (onErase != null) {
            // onErase is smart-cast to non-null inside this block, so the click lambda calls it
            // directly.
            CwButton(
                text = "Delete account",
                onClick = { onErase(student) },
                style = CwButtonStyle.DangerGhost,
                leadingIcon = CwIcons.Delete,
                enabled = !busy,
                height = 48.dp,
            )
        }
    }
}
