/*
 * Exposes setPassword on a held StudentSignupViewModel as a function taking one String. The
 * base-class arguments record arity 1, the method name and its JVM signature.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setPassword
@Suppress("ktlint:standard:max-line-length") private class SetPasswordReference(
    receiver: Any?
) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setPassword",
        "setPassword(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Passes the value straight to setPassword; nothing here stores, masks or checks it.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setPassword(p0)
    }
}
