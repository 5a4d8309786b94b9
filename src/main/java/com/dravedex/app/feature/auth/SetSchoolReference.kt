/*
 * Binds setSchool on a StudentSignupViewModel into a one-argument String function object. Arity 1
 * and the signature string passed to the base class describe the target method.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setSchool
@Suppress("ktlint:standard:max-line-length") private class SetSchoolReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setSchool",
        "setSchool(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Each call hands the string to setSchool on the cast receiver with no processing.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setSchool(p0)
    }
}
