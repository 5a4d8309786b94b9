/*
 * Content type function that returns null for every item, whatever its value.
 */
package com.dravedex.app.feature.ai

object DefaultContentType : (Any?) -> Void? {

	override fun invoke(item: Any?): Void? = null
}
