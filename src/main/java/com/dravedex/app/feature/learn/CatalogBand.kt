package com.dravedex.app.feature.learn

data class CatalogBand(
    val grade: Int,
    val band: String,
    val tag: String,
    val icon: String,
    val colorHex: String,
    val gradeLabel: String,
    val focus: String,
    val weeks: List<CatalogWeek>,
) {
    /** The trimmed part of [band] after the first em or en dash, or [band] itself if that is empty. */
    val title: String
        get() {
            // Only the first em or en dash splits; later dashes stay in the title.
            val i = band.indexOfFirst { it == '—' || it == '–' }
            // For "Grade 3 — Loops" this gives "Loops"; a trailing dash yields the whole band.
            return (if (i >= 0) band.substring(i + 1) else band).trim().ifEmpty { band }
        }

    /** Weeks grouped by unit, preserving the order in which units first appear. */
    val weeksByUnit: List<Pair<String, List<CatalogWeek>>>
        get() = weeks.groupBy { it.unit }.toList()
}
