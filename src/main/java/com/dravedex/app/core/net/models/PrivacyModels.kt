package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable
data class ConsentResponse(
    val granted: List<String> = emptyList(),
    val purposes: List<Purpose> = emptyList(),
    val minor: Boolean = false,
    val basis: String = "",
)

@Serializable
data class ConsentUpdateRequest(val purposes: List<String>)

@Serializable
data class DeleteAccountRequest(val password: String, val confirmation: String)

@Serializable
data class ProfileResponse(val ok: Boolean = true, val profile: Profile? = null)

@Serializable
data class ProfileUpdateRequest(
    val name: String? = null,
    val phone: String? = null,
    val dob: String? = null,
    val parentName: String? = null,
    val parentEmail: String? = null,
)
