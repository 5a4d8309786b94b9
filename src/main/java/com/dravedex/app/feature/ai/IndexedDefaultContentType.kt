/*
 * Index-based content type: reads the item at the index, then always returns null.
 */
package com.dravedex.app.feature.ai

class IndexedDefaultContentType(private val items: List<Any?>) : (Int) -> Any? {

	override fun invoke(index: Int): Any? {
		val item = items[index]
		return null
	}
}
