/*
 * Holds one serializable question with its choices; only id is required, and missing ask or
 * choices decode as empty.
 */
package com.dravedex.app.feature.ai

import kotlinx.serialization.Serializable

@Serializable
data class AiOption(
    val id: String,
    val ask: String = "",
    val choices: List<AiChoice> = emptyList(),
)
