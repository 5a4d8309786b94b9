package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.motion.enterStagger

/**
 * Row body for the roster list: each student becomes a card that gets the shared busy flag and the
 * three action callbacks unchanged.
 */
internal class RosterTabItemContent(
        private val items: List<*>,
        private val busy: Boolean,
        private val onReset: (RosterStudent) -> Unit,
        private val onRemove: (RosterStudent) -> Unit,
        private val onErase: (RosterStudent) -> Unit,
) :
        (
                @ParameterName(name = "\$this\$items") LazyItemScope,
                @ParameterName(name = "index") Int,
                Composer?,
                Int,
        ) -> Unit {
    override fun invoke(
            `$this$items`: LazyItemScope,
            index: Int,
            composer: Composer?,
            `$changed`: Int,
    ) {
        // The cast throws ClassCastException if the list holds anything other than RosterStudent;
        // the index comes from the lazy list and must be within items.
        val r: RosterStudent = this.items[index] as RosterStudent
        // The stagger uses the row index, so rows animate in list order.
        CwCard(
                modifier = Modifier.enterStagger(index),
                contentPadding = PaddingValues(14.dp),
                content = RosterTabCardContent(r, this.busy, this.onReset, this.onRemove, this.onErase),
        )
    }
}
