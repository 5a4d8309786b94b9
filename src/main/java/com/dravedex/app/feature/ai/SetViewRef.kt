/*
 * Forwards each integer it receives to the view model's setView method, acting as a one-argument
 * callback.
 */
package com.dravedex.app.feature.ai

import kotlin.Unit

internal class SetViewRef(private val viewModel: AiBenchViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(1, viewModel, AiBenchViewModel::class.java, "setView", "setView(I)V", 0), kotlin.jvm.functions.Function1<Int, Unit> {
    /**
     * The value is passed on unchanged.
     */
    override fun invoke(p1: Int) {
        viewModel.setView(p1)
    }
}
