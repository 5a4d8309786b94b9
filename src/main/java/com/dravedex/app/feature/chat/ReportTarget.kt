package com.dravedex.app.feature.chat

/** What an AI report is about; rendered into the mail body by [ReportAi.body]. */
data class ReportTarget(
    val source: String,
    val projectId: String? = null,
    val projectName: String? = null,
    val prompt: String? = null,
    val content: String? = null,
)
