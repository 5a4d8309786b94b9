/*
 * Wraps AiViewModel.setOwnIdea as a callback that takes the idea string.
 */
package com.dravedex.app.feature.ai

class AiViewModelSetOwnIdea(private val viewModel: AiViewModel) : (String) -> Unit {

	override fun invoke(idea: String) {
		viewModel.setOwnIdea(idea)
	}
}
