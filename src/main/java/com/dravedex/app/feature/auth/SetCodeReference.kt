/*
 * Wraps a bound StudentSignupViewModel as a one-argument String function that forwards to setCode.
 * The arity 1, name and JVM signature passed to the base class describe that target.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setCode
@Suppress("ktlint:standard:max-line-length") private class SetCodeReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setCode",
        "setCode(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Passes the string through unchanged; the cast throws if the receiver is not a
     * StudentSignupViewModel.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setCode(p0)
    }
}
