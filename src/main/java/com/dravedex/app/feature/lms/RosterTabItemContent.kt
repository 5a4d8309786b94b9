/*
 * Renders one roster row by casting the item at the index to RosterStudent and placing its card
 * content in a CwCard with 14 dp padding and a staggered entrance.
 */
package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.motion.enterStagger

internal class RosterTabItemContent(
        private val items: List<*>,
        private val busy: Boolean,
        private val onReset: (RosterStudent) -> Unit,
        private val onRemove: (RosterStudent) -> Unit,
        private val onErase: (RosterStudent) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An item that is not a RosterStudent fails this cast with a ClassCastException.
        val r: RosterStudent = this.items[index] as RosterStudent
        // busy and the three callbacks go straight to RosterStudentCardContent, and this class
        // does not act on them itself.
        CwCard(
                modifier = Modifier.enterStagger(index),
                contentPadding = PaddingValues(14.dp),
                content = { RosterStudentCardContent(r, busy, onReset, onRemove, onErase) },
        )
    }
}
