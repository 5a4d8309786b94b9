/*
 * Gives each row the key computed from its index and its item.
 */
package com.dravedex.app.feature.lms

internal class LmsClassItemKey(private val key: (Int, Any?) -> Any, private val items: List<*>) :
        (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
