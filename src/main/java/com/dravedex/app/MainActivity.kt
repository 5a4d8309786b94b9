/*
 * Single activity that hosts the Compose navigation graph, applies the saved theme choice, and
 * hands each incoming intent to DemoMode and DeepLinks.
 */
package com.dravedex.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dravedex.app.core.data.ThemeMode
import com.dravedex.app.core.nav.DeepLinks
import com.dravedex.app.core.ui.theme.DravedexTheme
import com.dravedex.app.debug.DemoMode

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Only on first creation: after a configuration change savedInstanceState is non-null, so
        // the same launch intent is not offered again.
        if (savedInstanceState == null) {
            DemoMode.configure(intent)
            DeepLinks.offer(intent)
        }

        setContent {
            // Until DataStore emits, the value is System, so the first frame follows the device
            // theme.
            val themeMode by AppContainer.prefs.themeMode.collectAsStateWithLifecycle(initialValue = ThemeMode.System)
            val isDark = when (themeMode) {
                ThemeMode.Light -> false
                ThemeMode.Dark -> true
                ThemeMode.System -> isSystemInDarkTheme()
            }
            // Keep status/nav bar styling in sync with the effective (possibly user-forced) theme.
            LaunchedEffect(isDark) {
                // A scrim of 0 is a fully transparent color, so content draws behind both bars.
                val barStyle = if (isDark) SystemBarStyle.dark(scrim = 0) else SystemBarStyle.light(scrim = 0, darkScrim = 0)
                enableEdgeToEdge(statusBarStyle = barStyle, navigationBarStyle = barStyle)
            }
            DravedexTheme(darkTheme = isDark) { DravedexNavGraph() }
        }
    }

    /**
     * Intents delivered to the running activity go through the same two handlers as the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DemoMode.configure(intent)
        DeepLinks.offer(intent)
    }
}
