package com.dravedex.app.feature.ai

/** The bench's whole UI state as one value. */
data class BenchUi(
    val request: BenchRequest? = null,
    val log: List<LogLine> = emptyList(),
    val busy: Boolean = false,
    /** The generated code. */
    val code: String = "",
    val remixes: List<String> = emptyList(),
    val used: Int = 0,
    val limit: Int? = null,
    /** The last prompt the user sent. */
    val lastPrompt: String = "",
    val input: String = "",
    /** Whether the raw code view is shown; hidden by default. */
    val showCode: Boolean = false,
    /** Whether the preview is shown. */
    val showPreview: Boolean = false,
    /** Whether the error report has been sent. */
    val reported: Boolean = false,
    /** The user's picks: option id → index of the chosen choice. */
    val picks: Map<String, Int> = emptyMap(),
    /** AI use is blocked. */
    val aiBlocked: Boolean = false,
    /** AI use is switched off by the user's consent setting. */
    val aiConsentOff: Boolean = false,
    /** When the current wait started. */
    val busySince: Long = 0L,
    /** Whether the same prompt can be run once more. */
    val canRetry: Boolean = false,
    /** The full error text, if any. */
    val bug: String? = null,
)
