package com.dravedex.app.debug

/** Reads bundled debug asset text by relative path. */
fun interface DemoAssets {
    /**
     * Called with a relative path; each call returns that asset's text, or null when there is none.
     */
    fun text(path: String): String?
}
