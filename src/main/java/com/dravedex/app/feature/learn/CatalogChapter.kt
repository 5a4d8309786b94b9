/*
 * Plain value pairing a chapter's slug and title with its path.
 */
package com.dravedex.app.feature.learn

/**
 * As a data class, equality and hashing compare all three fields.
 */
data class CatalogChapter(
    val slug: String,
    val title: String,
    val path: String,
)
