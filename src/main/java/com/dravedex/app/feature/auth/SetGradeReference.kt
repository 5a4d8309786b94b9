/*
 * Packages setGrade on a held StudentSignupViewModel as a one-argument String function. The base
 * class gets the name and descriptor of the target.
 */
package com.dravedex.app.feature.auth

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to StudentSignupViewModel::setGrade
@Suppress("ktlint:standard:max-line-length") private class SetGradeReference(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        StudentSignupViewModel::class.java,
        "setGrade",
        "setGrade(Ljava/lang/String;)V",
        0
    ), Function1<String, Unit> {
    /**
     * Sends the string unchanged to setGrade; values such as those in GRADE_CHOICES pass through
     * as given.
     */
    override fun invoke(p0: String) {
        (this.receiver as StudentSignupViewModel).setGrade(p0)
    }
}
