/*
 * Role strings as compile-time constants, usable in when branches and annotations.
 */
package com.dravedex.app.core.net.models

object Role {
    const val PRINCIPAL = "principal"
    const val TEACHER = "teacher"
    const val STUDENT = "student"
}
