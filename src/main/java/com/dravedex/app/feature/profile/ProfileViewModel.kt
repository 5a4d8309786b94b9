/*
 * Holds the profile screen state: on creation and on each refresh call it loads progress and the
 * battles/me stats at the same time, then publishes one merged ProfileUi through a read-only
 * StateFlow.
 */
package com.dravedex.app.feature.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.appJson
import com.dravedex.app.feature.battles.BattleMe
import com.dravedex.app.feature.learn.ProgressIndex
import com.dravedex.app.feature.learn.ProgressRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfileViewModel : ViewModel() {
    private val _ui = MutableStateFlow(ProfileUi())
    val ui: StateFlow<ProfileUi> = _ui.asStateFlow()

    init {
        refresh()
    }

    /**
     * Loading is never set back to true here, so later refreshes update the screen silently.
     */
    fun refresh() {
        viewModelScope.launch {
            // Progress and battle stats are loaded in parallel.
            coroutineScope {
                val p = async { ProgressRepository.load() }
                val b = async { apiCall { AppContainer.api.getJson("battles/me") } }
                val prog = p.await()
                val battles = b.await()

                // Each field keeps its previous value when its call fails, so a failed refresh
                // leaves stale data in place; error comes only from the progress call and clears
                // when it succeeds, while a failed battles call or an undecodable body sets no
                // error.
                _ui.value = _ui.value.copy(
                    loading = false,
                    progress = (prog as? ApiResult.Success)?.value?.let(::ProgressIndex)
                        ?: _ui.value.progress,
                    battles = (battles as? ApiResult.Success)?.value?.let { element ->
                        runCatching { appJson.decodeFromJsonElement(BattleMe.serializer(), element) }.getOrNull()
                    } ?: _ui.value.battles,
                    error = (prog as? ApiResult.Failure)?.message,
                )
            }
        }
    }
}
