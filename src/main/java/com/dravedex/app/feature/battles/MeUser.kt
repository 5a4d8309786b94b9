/*
 * Serializable user name and role; both fields are optional when decoding.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

@Serializable
data class MeUser(
    val name: String = "",
    val role: String = "",
)
