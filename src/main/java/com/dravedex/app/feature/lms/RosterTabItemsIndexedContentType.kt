package com.dravedex.app.feature.lms

// ContentType lambda for the roster's itemsIndexed(): reads the item at
// the index and gives every row a null content type.
class RosterTabItemsIndexedContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // Indexing throws for an out-of-range index, matching the key lambda.
        items[index]
        // Null gives every row the same content type.
        return null
    }
}
