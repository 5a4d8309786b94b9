package com.dravedex.app.debug

/** A parsed HTTP request for the demo server. */
data class DemoRequest(
    val method: String,
    val path: String,
    val query: Map<String, String> = emptyMap(),
    val body: String? = null,
)
