package com.dravedex.app.core.ui.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.compose.runtime.MutableState

/**
 * Keeps [onlineState] in sync with Android's network callbacks.
 *
 *   - onAvailable  → a usable network just appeared        → online
 *   - onLost       → that network went away                → recompute: another net may still be up
 *   - onCapabilitiesChanged → has/losing NET_CAPABILITY_INTERNET now → update
 */
internal class OnlineNetworkCallback(
    private val onlineState: MutableState<Boolean>,
    private val ctx: Context,
) : ConnectivityManager.NetworkCallback() {

    /**
     * Any usable network is enough to mark online; loss of one network is handled separately in
     * onLost.
     */
    override fun onAvailable(network: Network) {
        onlineState.value = true
    }

    override fun onLost(network: Network) {
        // Re-derive from the current connectivity state, since another network may still be up.
        onlineState.value = currentlyOnline(ctx)
    }

    /**
     * Only the INTERNET capability decides the state here; other capability changes on the same
     * network leave it true.
     */
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        onlineState.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
