/*
 * Turns a per-item content-type function into an index-based one by applying it to items[index].
 */
package com.dravedex.app.feature.ai

import kotlin.jvm.internal.Lambda

class ItemContentTypeAt(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
