package com.dravedex.app.feature.ai

/**
 * Shared slot for the pending bench request and the last used value.
 */
object AiBenchHolder {
    /**
     * Volatile so a write on one thread is seen by readers on others.
     */
    @Volatile var request: BenchRequest? = null
    @Volatile var lastUsed: Int = 0
}
