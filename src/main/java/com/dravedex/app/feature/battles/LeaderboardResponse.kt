/*
 * Describes a leaderboard payload for kotlinx.serialization, with rows of BoardRow plus an
 * optional rank.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as true, "today", "school", zero, empty or
 * null.
 */
@Serializable
data class LeaderboardResponse(
    val ok: Boolean = true,
    val scope: String = "today",
    val boardKind: String = "school",
    val contestId: String? = null,
    val count: Int = 0,
    val board: List<BoardRow> = emptyList(),
    val youRank: Int? = null,
)
