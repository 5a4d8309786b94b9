/*
 * Turns a StudentSignupViewModel's backToForm into a no-argument function object, so a caller can
 * hold and pass it as a () -> Unit.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::backToForm
@Suppress("ktlint:standard:max-line-length") private class BackToFormReference(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        StudentSignupViewModel::class.java,
        "backToForm",
        "backToForm()V",
        0
    ), Function0<Unit> {
    /**
     * Casts the stored receiver back to the view model and calls backToForm on it; any other
     * receiver fails the cast.
     */
    override fun invoke() {
        (this.receiver as StudentSignupViewModel).backToForm()
    }
}
