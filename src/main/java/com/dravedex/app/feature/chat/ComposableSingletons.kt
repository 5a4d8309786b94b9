/*
 * Holds two composable lambdas that init builds once and that are shared through fields. One draws
 * a TypingBubble inside a lazy list item, and the other draws fixed placeholder text. Each body
 * runs only when shouldExecute allows it, and otherwise skips to the group end.
 */
package com.dravedex.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

public object ComposableSingletons {
  public object ChatScreenKt {
    internal val typingBubbleLambda: Function3<LazyItemScope, Composer, Int, Unit>

    internal val askPlaceholderLambda: Function2<Composer, Int, Unit>

    init {
      typingBubbleLambda = composableLambdaInstance(414978144, false,
          ComposableSingletons.ChatScreenKt::typingBubbleContent) as
          Function3<LazyItemScope, Composer, Int, Unit>
      askPlaceholderLambda = composableLambdaInstance(1467188231, false,
          ComposableSingletons.ChatScreenKt::askPlaceholderContent) as Function2<Composer, Int, Unit>
    }

    private fun typingBubbleContent(
      scope: LazyItemScope,
      composer: Composer,
      changed: Int,
    ) {
      // Only bits 1 and 16 of changed are checked. With changed = 16, 16 and 0x11 gives 16, so the
      // first argument is false and the bubble may be skipped.
      if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
        TypingBubble(null, composer, 0, 1)
      } else {
        composer.skipToGroupEnd()
      }
    }

    private fun askPlaceholderContent(composer: Composer, changed: Int) {
      // This lambda has no scope parameter, so it masks with 0x3. Here changed = 2 gives 2, which
      // passes false.
      if (composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
        Text("Ask Codu anything…", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
            0, null, null, composer, 6, 0, 131070)
      } else {
        composer.skipToGroupEnd()
      }
    }
  }
}
