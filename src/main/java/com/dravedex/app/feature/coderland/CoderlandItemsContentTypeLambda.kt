/*
 * Turns a lazy list index into the content type that contentType gives the indexed chapter entry
 * at that position in items.
 */
package com.dravedex.app.feature.coderland

import com.dravedex.app.feature.learn.CatalogChapter

public class CoderlandItemsContentTypeLambda(
  internal val contentType: (IndexedValue<CatalogChapter>) -> Any?,
  internal val items: List<IndexedValue<CatalogChapter>>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
