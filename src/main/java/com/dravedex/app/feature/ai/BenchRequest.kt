package com.dravedex.app.feature.ai

/** State of a bench request for a project. */
data class BenchRequest(
    val projectId: String,
    val projectName: String,
    val brief: String,
    val remixes: List<String>,
    val configured: Boolean,
    val dailyLimit: Int?,
    val used: Int = 0,
    val emoji: String = "",
    val options: List<AiOption> = emptyList(),
    val picks: Map<String, Int> = emptyMap(),
    val aiConsent: Boolean = true,
)
