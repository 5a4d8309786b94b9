package com.dravedex.app.feature.yourspace

// ── staff ──────────────────────────────────────────────────────────────────
private data class StaffArea(
    val emoji: String,
    val title: String,
    val caption: String,
    val tab: String,
    val principalOnly: Boolean = false,
)
