/*
 * Holds a grievance submission for kotlinx serialization; when left out, phone, account and
 * website become empty strings and confirm becomes true.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class GrievanceRequest(
    val name: String,
    val email: String,
    val phone: String = "",
    val role: String,
    val type: String,
    val account: String = "",
    val message: String,
    val confirm: Boolean = true,
    val website: String = ""
)
