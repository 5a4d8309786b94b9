/*
 * Tags each ChatMessage as coming from the user, the bot, or an error.
 */
package com.dravedex.app.feature.chat

enum class ChatRole { User, Bot, Error }
