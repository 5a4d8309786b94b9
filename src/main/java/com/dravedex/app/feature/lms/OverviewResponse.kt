package com.dravedex.app.feature.lms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response envelope for the overview. `ok` defaults to true;
 * `overview` and `error` are null when absent.
 */
@Serializable
data class OverviewResponse(
    @SerialName("ok") val ok: Boolean = true,
    @SerialName("overview") val overview: Overview? = null,
    @SerialName("error") val error: String? = null
)
