package com.dravedex.app.feature.ai

/** UI state of the AI studio screen. */
data class AiUi(
    val loading: Boolean = true,
    val error: String? = null,
    val data: StudioResponse? = null,
    val activeBand: String? = null,
    val ownIdea: String = "",
)
