package com.dravedex.app.debug

/**
 * The pretend identity and clock the demo server answers with.
 * [role] is the pretend user role; [state] and [contest] optionally select
 * the demo data variant.
 */
data class DemoContext(
    val role: String,
    val assets: DemoAssets,
    val state: String? = null,
    val contest: String? = null,
    val now: Long = System.currentTimeMillis(),
)
