package com.dravedex.app.feature.learn

/**
 * One week of a catalog unit; only url may be null, so every other field must be present.
 */
data class CatalogWeek(
    val w: Int,
    val topic: String,
    val objective: String,
    val unit: String,
    /** Target to open; null when the week has none. */
    val url: String?,
)
