package com.dravedex.app.debug

import android.content.Intent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Interceptor

/**
 * Debug launch hooks. This build has them switched off ([enabled] == false), so every call is a
 * no-op.
 */
object DemoMode {

    /**
     * A compile-time constant, so checks against it in callers can be folded away and their
     * guarded code dropped from this build.
     */
    const val enabled: Boolean = false

    /**
     * Always null here; nothing ever sets a route.
     */
    val pendingRoute: StateFlow<String?> = MutableStateFlow(null)

    fun configure(intent: Intent) {
    }

    fun consumeRoute() {
    }

    /** How long the demo AI "thinks" before answering; no delay here. */
    const val buildDelayMs: Long = 0L

    /** Extra network interceptors to install; none here. */
    fun interceptors(): List<Interceptor> = emptyList()
}
