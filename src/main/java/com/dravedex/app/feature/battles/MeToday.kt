/*
 * Serializable contest status and scores; missing fields default to upcoming with zero counts.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

@Serializable
data class MeToday(
    val contestId: String = "",
    val status: String = "upcoming",
    val solved: Int = 0,
    val points: Int = 0,
)
