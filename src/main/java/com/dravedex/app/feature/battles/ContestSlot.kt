/*
 * Serializable record of one contest slot, where an absent level falls back to slot.
 */
package com.dravedex.app.feature.battles

import kotlinx.serialization.Serializable

@Serializable
data class ContestSlot(
    val slot: Int,
    val level: Int = slot,
    val difficulty: String = "",
    val points: Int = 0,
    val id: String? = null,
    val title: String? = null,
)
