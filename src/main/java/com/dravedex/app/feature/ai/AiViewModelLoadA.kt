/*
 * Adapts AiViewModel.load into a no-argument function value.
 */
package com.dravedex.app.feature.ai

class AiViewModelLoadA(private val viewModel: AiViewModel) : () -> Unit {

	override fun invoke() {
		viewModel.load()
	}
}
