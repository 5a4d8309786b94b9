/*
 * Renders one chat message row of a lazy list. The list supplies an item scope and an index, the
 * message at that index is read from items, and Bubble draws it. Bot messages get a remembered
 * callback that stores the message in reporting. Other roles get a null callback.
 */
package com.dravedex.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

public class ChatPanelItemContent(
  internal val items: List<ChatMessage>,
  internal val reporting: MutableState<ChatMessage?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  @Override
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    // Mark the scope and index as changed or unchanged so the row can be skipped
    var dirty: Int = changed
    if ((changed and 0x6) == 0) {
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    }
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // With changed = 128 and both scope and index unchanged, dirty becomes 130 and then 146. The
    // first argument is then false, so the composer may skip the row. A changed scope or index
    // makes it true.
    if (!composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
      composer.skipToGroupEnd()
      return
    }
    val msg: ChatMessage = items.get(index)
    composer.startReplaceGroup(1347768625)
    val onReport: (() -> Unit)?
    if (msg.role == ChatRole.Bot) {
      composer.startReplaceGroup(1347805731)
      val invalid: Boolean = composer.changedInstance(msg)
      var remembered: Any? = composer.rememberedValue()
      // The lambda is rebuilt only when msg is a different instance or nothing is stored yet, so
      // an unchanged bot row keeps the same onReport.
      if (invalid || remembered === Composer.Empty) {
        remembered = { reporting.value = msg }
        composer.updateRememberedValue(remembered)
      }
      onReport = remembered as () -> Unit
      composer.endReplaceGroup()
    } else {
      // This empty group gives the non-bot branch a group of its own, matching the bot branch.
      composer.startReplaceGroup(1347829135)
      composer.endReplaceGroup()
      onReport = null
    }
    Bubble(msg, onReport, composer, ChatMessage.`$stable`)
    composer.endReplaceGroup()
  }
}
