package com.dravedex.app.feature.ai

class ItemContentTypeAt(
    private val contentType: kotlin.jvm.functions.Function1<Any, Any?>,
    private val items: List<Any>,
) : kotlin.jvm.internal.Lambda<Any?>(1), kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * Null result means no content type; out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
