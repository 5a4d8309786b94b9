/*
 * Turns a list index into the content type that contentType gives the message at that index.
 */
package com.dravedex.app.feature.chat

public class ChatPanelItemsContentTypeLambda(
  internal val contentType: (ChatMessage) -> Any?,
  internal val items: List<ChatMessage>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
