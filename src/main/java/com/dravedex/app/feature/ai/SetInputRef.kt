/*
 * Adapts a view model into a one-argument callback that forwards each string it receives to
 * setInput.
 */
package com.dravedex.app.feature.ai

import kotlin.Unit

internal class SetInputRef(private val viewModel: AiBenchViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(1, viewModel, AiBenchViewModel::class.java, "setInput", "setInput(Ljava/lang/String;)V", 0), kotlin.jvm.functions.Function1<String, Unit> {
    /**
     * The string is passed on unchanged.
     */
    override fun invoke(p1: String) {
        viewModel.setInput(p1)
    }
}
