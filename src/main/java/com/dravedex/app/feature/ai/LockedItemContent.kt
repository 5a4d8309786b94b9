/*
 * Renders the AiNextUp at an index as a locked card with a lock icon, a fixed title, its hint, and
 * that hint appended to a fixed sentence.
 */
package com.dravedex.app.feature.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dravedex.app.core.ui.components.CwIcons

class LockedItemContent(private val items: List<Any?>) : @Composable LazyItemScope.(Int) -> Unit {

	@Composable
	override fun invoke(scope: LazyItemScope, index: Int) {
		val up = items[index] as AiNextUp
		LockedCard(CwIcons.Lock, "Mystery build", up.hint, "Locked mystery build. " + up.hint)
	}
}
