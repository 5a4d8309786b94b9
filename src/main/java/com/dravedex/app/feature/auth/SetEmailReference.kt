/*
 * Makes setEmail on a captured StudentSignupViewModel callable as a plain (String) -> Unit. Arity
 * 1 and the signature string given to the base class describe the target method.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setEmail
@Suppress("ktlint:standard:max-line-length") private class SetEmailReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setEmail",
        "setEmail(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Casts the receiver and passes the string to setEmail without trimming or checking it.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setEmail(p0)
    }
}
