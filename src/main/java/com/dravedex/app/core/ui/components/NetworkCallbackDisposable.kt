package com.dravedex.app.core.ui.components

import android.net.ConnectivityManager

import androidx.compose.runtime.DisposableEffectResult

/**
 * Unregisters a ConnectivityManager.NetworkCallback so we don't leak the registration when the
 * caller leaves the composition.
 */
internal class NetworkCallbackDisposable(
    private val cm: ConnectivityManager,
    private val callback: OnlineNetworkCallback,
) : DisposableEffectResult {
    /**
     * Unregistering a callback that is not registered throws, so the failure is swallowed to keep
     * dispose idempotent.
     */
    override fun dispose() {
        try { cm.unregisterNetworkCallback(callback) } catch (_: Exception) { /* already gone */ }
    }
}
