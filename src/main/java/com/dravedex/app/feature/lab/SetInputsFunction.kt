/*
 * Wraps a view model's setInputs as a plain String callback.
 */
package com.dravedex.app.feature.lab

internal class SetInputsFunction(private val viewModel: BuildViewModel) : (String) -> Unit {
  override operator fun invoke(inputs: String) = viewModel.setInputs(inputs)
}
