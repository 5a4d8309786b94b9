/*
 * Exposes a StudentSignupViewModel's setDob as a single-String-argument function object. The name
 * and descriptor describe the target method.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setDob
@Suppress("ktlint:standard:max-line-length") private class SetDobReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setDob",
        "setDob(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Forwards the value as given; this code does no date parsing or validation.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setDob(p0)
    }
}
