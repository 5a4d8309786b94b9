/*
 * Turns a list index into the key that key gives the message at that index.
 */
package com.dravedex.app.feature.chat

public class ChatPanelItemsKeyLambda(
  internal val key: (ChatMessage) -> Any,
  internal val items: List<ChatMessage>,
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any = key.invoke(items.get(index))
}
