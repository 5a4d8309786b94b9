/*
 * Renders one teacher card for a lazy list, acting as the item content lambda that receives a list
 * scope and an index. It looks the teacher up by index in the list it holds. The Remove button
 * only writes the chosen teacher into the shared removeTarget state, leaving the actual removal to
 * whoever reads that state. The shared busy state disables the button while it is true.
 */
package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * A single teacher row: avatar, name/email, and an optional principal Remove button.
 */
class TeacherItemContent(
    private val items: List<Teacher>,
    private val isPrincipal: Boolean,
    private val busy: State<Boolean>,
    private val removeTarget: MutableState<Teacher?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int): Unit {
        // An index outside items throws, so this lambda must be driven by a list of the same size
        // as items.
        val teacher = items[index]
        CwCard(
            modifier = Modifier.enterStagger(index),
            contentPadding = PaddingValues(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                InitialAvatar(teacher.name, CwTheme.palette.ai)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all the width left after the avatar and any
                // button, which pushes the button to the right edge.
                Column(Modifier.weight(1f)) {
                    Text(teacher.name, style = MaterialTheme.typography.titleSmall)
                    // A null, empty or whitespace-only email shows no second line rather than an
                    // empty one.
                    teacher.email?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // Only principals see Remove; reading busy.value during composition makes the
                // button recompose when busy changes.
                if (isPrincipal) {
                    CwButton(
                        text = "Remove",
                        onClick = { removeTarget.value = teacher },
                        style = CwButtonStyle.DangerGhost,
                        enabled = !busy.value,
                        height = 48.dp,
                        fullWidth = false
                    )
                }
            }
        }
    }
}
