package com.dravedex.app.feature.battles

/** Everything the Battles screen needs. */
data class BattlesUi(
  val loading: Boolean = true,
  val error: String? = null,
  val list: BattleListResponse? = null,
  val today: TodayResponse? = null,
  val me: BattleMe? = null,
  val clockOffsetMs: Long = 0L,
  // Leaderboard state, tracked separately from the list.
  val board: LeaderboardResponse? = null,
  val boardScope: String = "today",
  val boardKind: String = BoardKind.SCHOOL,
  val boardLoading: Boolean = false,
  val boardError: String? = null,
)
