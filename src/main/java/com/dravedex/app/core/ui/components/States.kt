package com.dravedex.app.core.ui.components

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.theme.CwTheme

/** Nothing to show yet: the mascot, a [title], an optional [subtitle] and an optional action. */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
    mood: MascotMood = MascotMood.Happy,
) {
    Column(
        modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Mascot(size = 112.dp, mood = mood)
        Text(title, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        }
        if (actionLabel != null) CwButton(actionLabel, onAction, fullWidth = false)
    }
}

/** Loading failed: the [message] and a "Try again" button that calls [onRetry]. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Mascot(size = 96.dp, mood = MascotMood.Sad)
        Text(message, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
        CwButton("Try again", onRetry, leadingIcon = CwIcons.Refresh, fullWidth = false)
    }
}

/** A centred spinner with an optional [message] below. */
@Composable
fun LoadingState(message: String? = null) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        if (message != null) {
            Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** True when the device has an active network. */
fun currentlyOnline(ctx: Context): Boolean {
    val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return true
    return cm.activeNetwork != null
}

/**
 * A strip saying the device is offline, shown only while it is; it follows the network through
 * [OnlineNetworkCallback] while in the composition.
 */
@Composable
fun OfflineBanner() {
    val ctx = LocalContext.current
    val online = remember { mutableStateOf(currentlyOnline(ctx)) }
    DisposableEffect(ctx) {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return@DisposableEffect onDispose { }
        val callback = OnlineNetworkCallback(online, ctx)
        try { cm.registerDefaultNetworkCallback(callback) } catch (_: Exception) { }
        NetworkCallbackDisposable(cm, callback)
    }
    if (online.value) return
    val tone = CwTheme.palette.neutral
    Row(
        Modifier.fillMaxWidth().background(tone.container).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        CwIconView(CwIcons.WifiOff, null, tint = tone.onContainer, size = 18.dp)
        Text("You're offline. Some things may not load.", style = MaterialTheme.typography.labelMedium, color = tone.onContainer)
    }
}
