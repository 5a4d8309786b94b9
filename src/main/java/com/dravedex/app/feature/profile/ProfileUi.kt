/*
 * Profile screen state snapshot; starts loading, with empty progress, no battle stats and no
 * error.
 */
package com.dravedex.app.feature.profile

import com.dravedex.app.feature.battles.BattleMe
import com.dravedex.app.feature.learn.ProgressIndex

data class ProfileUi(
    val loading: Boolean = true,
    val progress: ProgressIndex = ProgressIndex.Empty,
    val battles: BattleMe? = null,
    val error: String? = null,
)
