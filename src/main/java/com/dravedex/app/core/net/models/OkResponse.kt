package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

/** A plain acknowledgement; [parentEmail] is set where a parent was e-mailed. */
@Serializable
data class OkResponse(
    val ok: Boolean = true,
    val message: String? = null,
    val error: String? = null,
    val parentEmail: String? = null,
)
