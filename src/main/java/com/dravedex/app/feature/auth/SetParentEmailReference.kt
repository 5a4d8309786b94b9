/*
 * Turns setParentEmail on a held StudentSignupViewModel into a one-String-argument function
 * object. The base class records arity 1, the method name and its JVM descriptor.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setParentEmail
@Suppress("ktlint:standard:max-line-length") private class SetParentEmailReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setParentEmail",
        "setParentEmail(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Each invocation passes the text to setParentEmail on the cast receiver without change.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setParentEmail(p0)
    }
}
