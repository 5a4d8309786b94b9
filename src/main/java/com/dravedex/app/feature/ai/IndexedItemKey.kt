/*
 * Turns a key function of index and item into a lookup by index alone.
 */
package com.dravedex.app.feature.ai

class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {

	override fun invoke(index: Int): Any =
		key(index, items[index])
}
