/*
 * Binds a StudentSignupViewModel as a (String) -> Unit that forwards to setDial. The base-class
 * arguments give arity 1 and the setDial(String) signature.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setDial
@Suppress("ktlint:standard:max-line-length") private class SetDialReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setDial",
        "setDial(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Each call hands the value to setDial on the cast receiver, with no checks or changes here.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setDial(p0)
    }
}
