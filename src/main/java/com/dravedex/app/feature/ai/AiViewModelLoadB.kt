/*
 * Wraps AiViewModel.load as a no-argument callback that reloads on each call.
 */
package com.dravedex.app.feature.ai

class AiViewModelLoadB(private val viewModel: AiViewModel) : () -> Unit {

	override fun invoke() {
		viewModel.load()
	}
}
