/*
 * Wraps a view model as a no-argument callback that calls its cancel method on each invocation.
 */
package com.dravedex.app.feature.ai

import kotlin.Unit

internal class CancelRef1(private val viewModel: AiBenchViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, AiBenchViewModel::class.java, "cancel", "cancel()V", 0), kotlin.jvm.functions.Function0<Unit> {
    /**
     * Returns Unit; any result or exception comes straight from cancel.
     */
    override fun invoke() {
        viewModel.cancel()
    }
}
