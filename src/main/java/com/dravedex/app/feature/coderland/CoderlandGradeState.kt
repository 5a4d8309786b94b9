package com.dravedex.app.feature.coderland

import com.dravedex.app.feature.learn.CatalogChapter
import com.dravedex.app.feature.learn.ProgressIndex

/** Catalog + progress for one Coderland grade screen. */
data class CoderlandGradeState(
    val loading: Boolean = true,
    val error: String? = null,
    val chapters: List<CatalogChapter> = emptyList(),
    val progress: ProgressIndex = ProgressIndex.Empty,
    val progressError: String? = null,
)
