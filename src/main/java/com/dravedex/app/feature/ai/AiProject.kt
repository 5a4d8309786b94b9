package com.dravedex.app.feature.ai

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One buildable project card of an [AiBand]. */
@Serializable
data class AiProject(
    val id: String,
    val emoji: String = "",
    val name: String = "",
    val brief: String = "",
    @SerialName("kidPitch") val pitch: String = "",
    val remixes: List<String> = emptyList(),
    val options: List<AiOption> = emptyList(),
    val isNew: Boolean = false,
)
