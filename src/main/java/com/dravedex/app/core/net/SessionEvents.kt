package com.dravedex.app.core.net

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * App-wide bus for "your session has expired". Emitted by [SessionExpiryInterceptor]
 * from the OkHttp thread.
 *
 * A [MutableSharedFlow] (not StateFlow) so a single 401 is a one-shot event, and
 * `DROP_OLDEST`/buffered so emission never blocks the network thread.
 */
object SessionEvents {
    /**
     * No replay, so late subscribers never see an old expiry; one buffer slot with DROP_OLDEST
     * makes tryEmit always succeed without suspending.
     */
    private val _expired = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val expired: SharedFlow<Unit> = _expired.asSharedFlow()

    fun notifyExpired() { _expired.tryEmit(Unit) }
}
