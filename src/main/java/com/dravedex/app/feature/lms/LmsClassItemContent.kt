/*
 * Renders one lazy-list row by casting the item at the index to LmsClass and showing it in a
 * ClassCard, with a staggered entrance keyed to that index.
 */
package com.dravedex.app.feature.lms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.dravedex.app.core.ui.motion.enterStagger

internal class LmsClassItemContent(private val items: List<*>, private val nav: NavController) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val lc: LmsClass = this.items[index] as LmsClass
        val modifier = Modifier.enterStagger(index)
        // The open action is remembered per controller and class, so recomposition reuses it until
        // either one changes.
        val onOpen = remember(this.nav, lc) { OpenLmsClassAction(this.nav, lc) }
        ClassCard(lc, modifier, onOpen)
    }
}
