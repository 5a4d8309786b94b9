package com.dravedex.app.feature.learn

/** Pure lookup + summary over the account's progress. */
class ProgressIndex(val all: List<ProgressItem>) {

    /** Index by (kind, normalized refId). */
    private val map: Map<String, ProgressItem> =
        all.associateBy { key(it.kind, normalize(it.kind, it.refId)) }

    fun lesson(grade: Int, week: Int): ProgressItem? =
        map[key("lesson", lessonRef(grade, week))]

    fun chapter(grade: Int, slug: String): ProgressItem? =
        map[key("coderland", coderlandRef(grade, slug))]

    fun lessonStatus(grade: Int, week: Int): ItemStatus = lesson(grade, week)?.itemStatus ?: ItemStatus.NotStarted
    fun chapterStatus(grade: Int, slug: String): ItemStatus =
        chapter(grade, slug)?.itemStatus ?: ItemStatus.NotStarted

    /** Counts the items of [kind] whose status is "done". */
    fun doneCount(kind: String): Int =
        all.count { it.kind == kind && it.status == "done" }

    /**
     * The most recently updated open item — lesson and coderland only;
     * other kinds are left out.
     */
    fun continueItem(): ProgressItem? = all
        .filter { (it.kind == "lesson" || it.kind == "coderland") && it.status != "done" }
        .maxByOrNull { it.updatedAt ?: "" }

    companion object {
        val Empty = ProgressIndex(emptyList())

        /**
         * Normalize a ref for indexing: coderland refs are indexed as directory
         * keys ending in a slash.
         */
        private fun normalize(kind: String, ref: String): String = when (kind) {
            "coderland" -> ref.trimEnd(*charArrayOf()) + "/"
            else -> ref
        }

        private fun key(kind: String, ref: String): String = "$kind|$ref"
    }
}
