/*
 * Binds setName on a StudentSignupViewModel into a (String) -> Unit function object. Arity 1 and
 * the descriptor describe the target.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setName
@Suppress("ktlint:standard:max-line-length") private class SetNameReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, StudentSignupViewModel::class.java, "setName", "setName(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {
    /**
     * Casts the receiver and forwards the string to setName as is.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setName(p0)
    }
}
