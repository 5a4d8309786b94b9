package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val userId: String = "",
    val name: String = "",
    val role: String = "",
    val schoolId: String? = null,
    val platform: Boolean = false,
) {
    val isStudent: Boolean get() = role == Role.STUDENT
}
