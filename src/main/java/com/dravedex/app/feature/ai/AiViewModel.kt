/*
 * Keeps the AI studio screen state in one flow: creation fetches the studio projects, decodes them
 * into that state and settles an active band, while band picks and the typed idea update the same
 * state.
 */
package com.dravedex.app.feature.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.appJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AiViewModel : ViewModel() {

    private val _ui = MutableStateFlow(AiUi())
    val ui: StateFlow<AiUi> = _ui.asStateFlow()

    init {
        load()
        // Load the studio kit in the background.
        viewModelScope.launch { StudioKit.load() }
    }

    fun load() {
        // Clearing the error here lets a retry show loading instead of the previous failure
        // message.
        _ui.value = _ui.value.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.getJson("studio/projects") }) {
                is ApiResult.Success -> try {
                    val resp = appJson.decodeFromJsonElement(StudioResponse.serializer(), result.value)
                    // Keep any band the user already picked; else the suggested band or the first one.
                    val keep = _ui.value.activeBand?.takeIf { id -> resp.bands.any { it.id == id } }
                    _ui.value = _ui.value.copy(
                        loading = false,
                        data = resp,
                        activeBand = keep ?: resp.suggestedBand ?: resp.bands.firstOrNull()?.id,
                    )
                } catch (_: Exception) {
                    // A response that fails to decode ends loading with the generic error instead
                    // of throwing.
                    _ui.value = _ui.value.copy(loading = false, error = ApiResult.MSG_GENERIC)
                }
                is ApiResult.Failure -> _ui.value = _ui.value.copy(loading = false, error = result.message)
            }
        }
    }

    fun selectBand(id: String) { _ui.value = _ui.value.copy(activeBand = id) }
    /**
     * Input is cut to 300 characters, so a 350-character paste keeps its first 300.
     */
    fun setOwnIdea(idea: String) { _ui.value = _ui.value.copy(ownIdea = idea.take(300)) }
}
