package com.dravedex.app.feature.learn

data class ProgressItem(
    val kind: String,     // "lesson" | "coderland" | "course" | "challenge"
    val refId: String,    // server's refId; built with lessonRef / coderlandRef
    val title: String,
    val status: String,   // "attempted" | "done"
    val score: Int?,      // may be null; shown for open coderland items
    val total: Int?,      // may be null; shown for open coderland items
    val updatedAt: String?,
) {
    val itemStatus: ItemStatus
        get() = when (status) {
            "done" -> ItemStatus.Done
            "attempted" -> ItemStatus.InProgress
            else -> ItemStatus.InProgress
        }
}
