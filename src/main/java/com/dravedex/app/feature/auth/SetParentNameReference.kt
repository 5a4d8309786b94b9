/*
 * Wraps a captured StudentSignupViewModel so that its setParentName can be passed around as a
 * (String) -> Unit. The constructor hands the base class arity 1 and the method's descriptor.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setParentName
@Suppress("ktlint:standard:max-line-length") private class SetParentNameReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setParentName",
        "setParentName(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Forwards the string unchanged to setParentName after casting the receiver.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setParentName(p0)
    }
}
