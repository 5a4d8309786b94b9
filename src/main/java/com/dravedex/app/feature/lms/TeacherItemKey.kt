package com.dravedex.app.feature.lms

/** Maps a list index to the item key produced by [key] for the teacher at that index. */
class TeacherItemKey(
    private val key: (Int, Teacher) -> Any,
    private val items: List<Teacher>,
) : (Int) -> Any {
    /**
     * Lazy list keys must be unique, so [key] must not give two teachers the same value.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
