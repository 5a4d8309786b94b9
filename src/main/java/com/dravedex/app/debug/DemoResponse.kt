package com.dravedex.app.debug

/** Synthesized demo response. */
data class DemoResponse(val code: Int, val body: String)
