/*
 * Binds a view model to a no-argument callback whose every invocation calls its retry method.
 */
package com.dravedex.app.feature.ai

import kotlin.Unit

internal class RetryRef(private val viewModel: AiBenchViewModel) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, viewModel, AiBenchViewModel::class.java, "retry", "retry()V", 0), kotlin.jvm.functions.Function0<Unit> {
    /**
     * Returns Unit once retry does.
     */
    override fun invoke() {
        viewModel.retry()
    }
}
