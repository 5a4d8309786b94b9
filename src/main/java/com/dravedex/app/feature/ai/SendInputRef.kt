/*
 * Binds a view model to a no-argument callback whose every invocation calls its sendInput method.
 */
package com.dravedex.app.feature.ai

import kotlin.Unit

internal class SendInputRef(private val viewModel: AiBenchViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, AiBenchViewModel::class.java, "sendInput", "sendInput()V", 0), kotlin.jvm.functions.Function0<Unit> {
    /**
     * Returns Unit once sendInput does.
     */
    override fun invoke() {
        viewModel.sendInput()
    }
}
