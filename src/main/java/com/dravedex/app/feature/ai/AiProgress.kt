/*
 * Holds an unlocked count and a total count, serialized with kotlinx.serialization.
 */
package com.dravedex.app.feature.ai

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding input that omits either field yields zero for it.
 */
@Serializable
data class AiProgress(
    val unlocked: Int = 0,
    val total: Int = 0,
)
