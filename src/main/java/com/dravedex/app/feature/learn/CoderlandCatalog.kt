package com.dravedex.app.feature.learn

/** Coderland chapters keyed by grade. */
data class CoderlandCatalog(val grades: Map<Int, List<CatalogChapter>>) {
    /**
     * A grade with no entry yields an empty list rather than null, so callers need not check.
     */
    fun chapters(grade: Int): List<CatalogChapter> = grades[grade].orEmpty()
}
