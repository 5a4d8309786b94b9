/*
 * Serializable progress counts per activity kind plus a total, each defaulting to zero.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

/**
 * total is stored as given, not computed from the other counts.
 */
@Serializable
data class ProgressCounts(
    val lesson: Int = 0,
    val coderland: Int = 0,
    val battle: Int = 0,
    val challenge: Int = 0,
    val total: Int = 0,
)
