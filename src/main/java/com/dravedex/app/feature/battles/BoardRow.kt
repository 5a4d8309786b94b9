package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

/** One leaderboard standings row. */
@Serializable
data class BoardRow(
  val rank: Int,
  val name: String = "Coder",
  val points: Int = 0,
  val solved: Int = 0,
  /** True for the signed-in student's own row. */
  val you: Boolean = false,
)
