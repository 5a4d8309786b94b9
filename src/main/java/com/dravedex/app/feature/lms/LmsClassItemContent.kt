package com.dravedex.app.feature.lms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.dravedex.app.core.ui.motion.enterStagger

/**
 * Row body for the class list; each class gets a staggered entry animation and opens its own
 * screen when tapped.
 */
internal class LmsClassItemContent(private val items: List<*>, private val nav: NavController) :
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
        // Throws if the item at index is not an LmsClass.
        val lc: LmsClass = this.items[index] as LmsClass
        val modifier = Modifier.enterStagger(index)
        // The action is remembered per nav and class pair, so ClassCard gets the same lambda
        // instance across recompositions until either changes.
        val onOpen = remember(this.nav, lc) { OpenLmsClassAction(this.nav, lc) }
        ClassCard(lc, modifier, onOpen)
    }
}
