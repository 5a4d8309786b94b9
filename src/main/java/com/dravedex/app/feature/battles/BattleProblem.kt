package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

/** One practice problem of the list; locked ones stay closed on the free plan. */
@Serializable
data class BattleProblem(
    val id: String,
    val title: String = "",
    val level: Int = 0,
    val difficulty: String = "",
    val points: Int = 0,
    val grades: List<Int> = emptyList(),
    val tags: List<String> = emptyList(),
    val solved: Boolean = false,
    val locked: Boolean = false,
)
