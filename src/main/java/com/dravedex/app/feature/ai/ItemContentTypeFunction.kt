/*
 * Adapts an item-based content type function into a lookup by index over items.
 */
package com.dravedex.app.feature.ai

class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {

	override fun invoke(index: Int): Any? =
		contentType(items[index])
}
