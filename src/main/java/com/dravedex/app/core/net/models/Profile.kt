/*
 * Holds one user's profile as serializable data; when decoding, any missing key falls back to an
 * empty string or false.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

/**
 * schoolManaged and independent are separate flags, so both may be true or both false together.
 */
@Serializable
data class Profile(
    val name: String = "",
    val email: String = "",
    val username: String = "",
    val role: String = "",
    val grade: String = "",
    val schoolName: String = "",
    val phone: String = "",
    val dob: String = "",
    val parentName: String = "",
    val parentEmail: String = "",
    val schoolManaged: Boolean = false,
    val independent: Boolean = false
)
