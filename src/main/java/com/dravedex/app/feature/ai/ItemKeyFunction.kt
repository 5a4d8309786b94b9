/*
 * Adapts an item-based key function into a lookup by index over items.
 */
package com.dravedex.app.feature.ai

class ItemKeyFunction(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {

	override fun invoke(index: Int): Any =
		key(items[index])
}
