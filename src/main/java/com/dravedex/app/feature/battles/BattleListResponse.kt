/*
 * Serializable battle list holding problems and levels; every field has a default, so absent keys
 * take those defaults.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

@Serializable
data class BattleListResponse(
    val ok: Boolean = true,
    val count: Int = 0,
    val problems: List<BattleProblem> = emptyList(),
    val levels: List<BattleLevel> = emptyList(),
)
