/*
 * Makes setPhone on a bound StudentSignupViewModel callable as a (String) -> Unit. The name and
 * descriptor passed to the base class describe the target.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setPhone
@Suppress("ktlint:standard:max-line-length") private class SetPhoneReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setPhone",
        "setPhone(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Casts the receiver and forwards the string unchanged; this code does not strip formatting
     * from the number.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setPhone(p0)
    }
}
