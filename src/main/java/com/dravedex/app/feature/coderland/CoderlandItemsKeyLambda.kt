/*
 * Turns a lazy list index into the key that key gives the indexed chapter entry at that position
 * in items.
 */
package com.dravedex.app.feature.coderland

import com.dravedex.app.feature.learn.CatalogChapter

public class CoderlandItemsKeyLambda(
  internal val key: (IndexedValue<CatalogChapter>) -> Any,
  internal val items: List<IndexedValue<CatalogChapter>>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
