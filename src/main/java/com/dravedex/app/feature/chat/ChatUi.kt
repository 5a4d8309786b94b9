package com.dravedex.app.feature.chat

/**
 * Immutable chat state whose defaults describe an empty, idle, unblocked conversation with no
 * input.
 */
data class ChatUi(
    val messages: List<ChatMessage> = emptyList(),
    val input: String = "",
    val busy: Boolean = false,
    val lastFailedQuestion: String? = null,
    val aiBlocked: Boolean = false,
)
