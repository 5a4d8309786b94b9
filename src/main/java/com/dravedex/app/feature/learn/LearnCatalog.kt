package com.dravedex.app.feature.learn

/** Catalog bands, one per grade. */
data class LearnCatalog(val bands: List<CatalogBand>) {
    /**
     * The first band with a matching grade wins; null when none matches.
     */
    fun band(grade: Int): CatalogBand? = bands.firstOrNull { it.grade == grade }
}
