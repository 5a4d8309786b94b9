package com.dravedex.app.feature.ai

import kotlinx.serialization.Serializable

/**
 * One pickable value of an [AiOption] in the build picker.
 */
@Serializable
data class AiChoice(
    val emoji: String = "",
    val label: String = "",
    /**
     * Extra wording added in parentheses after [label] when this choice goes into a prompt.
     * `null`/blank when [label] says enough on its own.
     */
    val say: String? = null,
)
