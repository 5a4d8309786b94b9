/*
 * A single chat entry, pairing its ChatRole with its text.
 */
package com.dravedex.app.feature.chat

data class ChatMessage(val role: ChatRole, val text: String)
