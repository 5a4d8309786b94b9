/*
 * Marks who produced a studio log line: user, AI, note or error.
 */
package com.dravedex.app.feature.ai

enum class LogRole { User, Ai, Note, Error }
