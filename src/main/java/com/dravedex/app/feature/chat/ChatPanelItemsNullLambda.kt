/*
 * Item mapper that ignores its argument and always returns null.
 */
package com.dravedex.app.feature.chat

public object ChatPanelItemsNullLambda : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?) = null
}
