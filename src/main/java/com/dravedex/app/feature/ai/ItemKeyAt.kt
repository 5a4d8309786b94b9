/*
 * Turns a per-item key function into an index-based lookup over the given item list.
 */
package com.dravedex.app.feature.ai

import kotlin.jvm.internal.Lambda

class ItemKeyAt(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
