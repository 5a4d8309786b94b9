/*
 * Wraps the view model's message clearing as a no-argument callback.
 */
package com.dravedex.app.feature.lms

/** Clears the LMS message. */
private class ClearMessageAction(
    private val viewModel: LmsTeachersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.clearMessage()
}
