/*
 * Settings actions for the screen: a theme change is saved through the app's preferences in the
 * view model's scope, and logout is guarded by a loggingOut flag that the UI can observe.
 */
package com.dravedex.app.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.data.ThemeMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel() {
    fun setTheme(mode: ThemeMode) {
        viewModelScope.launch { AppContainer.prefs.setThemeMode(mode) }
    }

    private val _loggingOut = MutableStateFlow(false)
    val loggingOut: StateFlow<Boolean> = _loggingOut.asStateFlow()

    /** Logs out of the session; ignored while a logout is already running. */
    fun logout(onDone: () -> Unit) {
        // The flag is set before the coroutine starts, so a second tap while logout runs returns
        // here instead of starting another logout.
        if (_loggingOut.value) return
        _loggingOut.value = true
        viewModelScope.launch {
            AppContainer.session.logout()
            // The flag clears before onDone runs, so the callback sees logout as finished.
            _loggingOut.value = false
            onDone()
        }
    }
}
