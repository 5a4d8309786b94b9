/*
 * Item mapper that ignores its argument and always returns null.
 */
package com.dravedex.app.feature.coderland

public object CoderlandItemsNullLambda : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?) = null
}
