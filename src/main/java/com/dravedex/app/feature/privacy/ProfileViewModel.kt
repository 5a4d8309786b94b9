/*
 * Keeps the screen state for viewing and editing a profile in one Ui value, exposed as a read-only
 * StateFlow. load runs on creation and again after each successful save. save sends an update and
 * ignores calls made while a save is in flight. Every state change copies the current Ui, so
 * fields it does not set keep their values.
 */
package com.dravedex.app.feature.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.models.Profile
import com.dravedex.app.core.net.models.ProfileUpdateRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel : ViewModel() {

    data class Ui(
        val loading: Boolean = true,
        val error: String? = null,
        val profile: Profile? = null,
        val saving: Boolean = false,
        val saved: Boolean = false,
        val saveError: String? = null,
    )

    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    init { load() }

    fun load() {
        // The error is cleared but the profile is kept, so a reload after a save still shows the
        // old profile until the new one arrives.
        _ui.value = _ui.value.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.profile() }) {
                is ApiResult.Success -> _ui.value = _ui.value.copy(
                    loading = false,
                    profile = result.value.profile,
                )
                is ApiResult.Failure -> _ui.value = _ui.value.copy(
                    loading = false,
                    error = result.message,
                )
            }
        }
    }

    /** A successful save may reissue the session cookie, so the session is notified before reloading. */
    fun save(req: ProfileUpdateRequest) {
        // The saving flag is cleared only when the request finishes, on success or failure.
        if (_ui.value.saving) return
        _ui.value = _ui.value.copy(saving = true, saved = false, saveError = null)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.updateProfile(req) }) {
                is ApiResult.Success -> {
                    AppContainer.session.onSessionCookieReissued()
                    _ui.value = _ui.value.copy(saving = false, saved = true)
                    // The reload sets loading to true again, and saved stays true because load
                    // never resets it.
                    load()
                }
                is ApiResult.Failure -> _ui.value = _ui.value.copy(
                    saving = false, saveError = result.message,
                )
            }
        }
    }
}
