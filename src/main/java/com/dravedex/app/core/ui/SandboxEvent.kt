package com.dravedex.app.core.ui

/** What a page in [SandboxPreview] reports back to its host. */
sealed interface SandboxEvent {
    /** The page asked to speak [text] aloud. */
    data class Speak(val text: String) : SandboxEvent

    /** The page stopped with an uncaught error. */
    data class Error(val message: String) : SandboxEvent

    /** The page shows nothing a while after loading. */
    data object Blank : SandboxEvent

    /** The WebView's renderer died. */
    data object Crashed : SandboxEvent
}
