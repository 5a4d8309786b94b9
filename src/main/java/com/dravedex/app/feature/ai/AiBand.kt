package com.dravedex.app.feature.ai

import kotlinx.serialization.Serializable

/** One band of the AI roadmap. */
@Serializable
data class AiBand(
    val id: String,
    val grade: Int = 0,
    val title: String = "",
    val blurb: String = "",
    val isBonus: Boolean = false,
    val projects: List<AiProject> = emptyList(),
    /** Ids of this band's new projects. */
    val newProjects: List<String> = emptyList(),
    val nextUp: List<AiNextUp> = emptyList(),
    val lockedCount: Int = 0,
    val progress: AiProgress? = null,
    val preview: Boolean = false,
)
