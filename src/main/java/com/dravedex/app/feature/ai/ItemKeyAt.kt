package com.dravedex.app.feature.ai

class ItemKeyAt(
    private val key: kotlin.jvm.functions.Function1<Any, Any>,
    private val items: List<Any>,
) : kotlin.jvm.internal.Lambda<Any>(1), kotlin.jvm.functions.Function1<Int, Any> {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
