package com.dravedex.app.feature.ai

/** One line of the studio log, tagged with who produced it. */
data class LogLine(val role: LogRole, val text: String)
