package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val userId: String = "",
    val name: String = "",
    val role: String = "",
    val schoolId: String? = null,
    val platform: String? = null,
) {
    val isStudent: Boolean get() = role == Role.STUDENT
}
