/*
 * Holds a serializable Studio reply in which every field has a default, so keys missing from the
 * input take that value.
 */
package com.dravedex.app.feature.ai

import kotlinx.serialization.Serializable

/**
 * An empty JSON object decodes with ok and aiConsent true, grade 0, nullable fields null and bands
 * empty.
 */
@Serializable
data class StudioResponse(
    val ok: Boolean = true,
    val grade: Int = 0,
    val configured: Boolean = false,
    val dailyLimit: Int? = null,
    val suggestedBand: String? = null,
    val preview: Boolean = false,
    val provider: String? = null,
    val aiConsent: Boolean = true,
    val bands: List<AiBand> = emptyList(),
)
