/*
 * Serializable battle level; only level is required, other fields take defaults when absent.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

@Serializable
data class BattleLevel(
    val level: Int,
    val difficulty: String = "",
    val points: Int = 0,
    val label: String = "",
)
