/*
 * Holds a serializable snapshot of a battle standing: points, solved count, overall rank and
 * total, and optional user and today details.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with any field missing, and a missing
 * user or today stays null.
 */
@Serializable
data class BattleMe(
    val ok: Boolean = true,
    val user: MeUser? = null,
    val points: Int = 0,
    val solved: Int = 0,
    val allRank: Int = 0,
    val allTotal: Int = 0,
    val today: MeToday? = null,
)
