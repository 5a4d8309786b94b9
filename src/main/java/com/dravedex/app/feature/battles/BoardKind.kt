/*
 * Defines the two leaderboard kinds, builds their request query, and holds the leaderboard message
 * text.
 */
package com.dravedex.app.feature.battles

object BoardKind {
  const val SCHOOL = "school"
  const val NATIONAL = "national"

  /**
   * Any board other than NATIONAL falls back to SCHOOL, so query("today", "x") gives scope=today,
   * board=school.
   */
  fun query(scope: String, board: String): Map<String, String> =
    mapOf("scope" to scope, "board" to (if (board == NATIONAL) NATIONAL else SCHOOL))

  const val PRIVACY_NOTE =
    "Names show as first name + last initial to protect students' privacy."
  const val MSG_SIGN_IN = "Sign in to see the leaderboard."
}
