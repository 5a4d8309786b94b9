/*
 * Shows a modal bottom sheet that tells the user some content is locked, with a mascot wearing a
 * lock badge, a title, a note to ask a parent or teacher, a card of items that stay open, and an
 * OK button. Both the OK button and a dismiss request from the sheet (swipe or outside tap) call
 * the same onDismiss. The sheet state is never hidden here, so the caller decides when it closes
 * by no longer composing it.
 */
package com.dravedex.app.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.theme.CwTheme

/**
 * Shown in this order as checked rows in the card, whatever the value of forSubject.
 */
private val OPEN_ITEMS = listOf(
    "Week 1 of every CodeShaala grade",
    "Chapter 1 of every CoderLand grade",
    "3 CodeBattles practice problems",
)

/**
 * Bottom sheet explaining that a piece of content is locked, listing what stays open.
 * [forSubject] switches the title to the free-plan problem wording.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LockedContentSheet(onDismiss: () -> Unit, forSubject: Boolean = false) {
    // Opens straight to full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Dismissing by gesture reaches the caller through the same onDismiss as the OK button.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        // Every child is 10dp apart, and a Spacer adds its height to those gaps, so the 4dp Spacer
        // gives 10 + 4 + 10 = 24dp. navigationBarsPadding keeps the button above the system
        // navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Mascot with a lock badge in its bottom-end corner
            Box(contentAlignment = Alignment.BottomEnd) {
                Mascot(mood = MascotMood.Thinking, size = 112.dp)
                // Drawn after the Mascot, so it sits on top of it.
                IconBlob(
                    icon = CwIcons.Lock,
                    tone = CwTheme.palette.neutral,
                    size = 44.dp,
                    badge = true,
                )
            }

            // With forSubject true this shows the free-plan wording. The heading semantics lets
            // screen readers jump to this title.
            Text(
                if (forSubject) "This problem is locked on the free plan." else "This one is locked",
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.semantics { heading() },
            )
            Text(
                "Ask a parent or teacher about unlocking more of Dravedex.",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(4.dp))

            CwCard(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OPEN_ITEMS.forEach { item ->
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // A null description leaves the row's text to speak for the icon.
                        Icon(
                            CwIcons.Check,
                            contentDescription = null,
                            tint = CwTheme.palette.completedDone,
                            modifier = Modifier.size(16.dp),
                        )
                        Text(item, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }

            // 10 + 8 + 10 = 28dp between the card and the button.
            Spacer(Modifier.height(8.dp))

            GradientButton(
                text = "OK",
                onClick = onDismiss,
            )
        }
    }
}
