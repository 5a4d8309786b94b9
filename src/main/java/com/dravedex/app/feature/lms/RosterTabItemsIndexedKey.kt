package com.dravedex.app.feature.lms

// Key lambda for the roster's itemsIndexed(): maps a row index to the
// caller's key for that index and item.
class RosterTabItemsIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; keys must be unique per row.
     */
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
