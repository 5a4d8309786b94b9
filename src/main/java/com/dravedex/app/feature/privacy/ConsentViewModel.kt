package com.dravedex.app.feature.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.models.ConsentResponse
import com.dravedex.app.core.net.models.ConsentUpdateRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The learner's privacy controls: this screen lists every purpose and lets the
 * learner turn each optional one off or back on. A learner can also ask a
 * parent to review the settings, who is sent a link by email.
 */
class ConsentViewModel : ViewModel() {

    data class Ui(
        val loading: Boolean = true,
        val error: String? = null,
        val consent: ConsentResponse? = null,
        /** What the learner has ticked right now, which may differ from saved. */
        val wanted: Set<String> = emptySet(),
        val saving: Boolean = false,
        val message: String? = null,
        val messageOk: Boolean = false,
        /** The server said a parent must decide before this can change. */
        val needsParent: Boolean = false,
    ) {
        /** The toggles moved away from what is saved. */
        val dirty: Boolean get() = consent != null && wanted != consent.granted.toSet()
    }

    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    init { load() }

    fun load() {
        // An earlier error is cleared up front so a retry does not show the old failure beside the
        // spinner.
        _ui.value = _ui.value.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.consent() }) {
                is ApiResult.Success -> _ui.value = _ui.value.copy(
                    loading = false,
                    consent = result.value,
                    wanted = result.value.granted.toSet(),
                )
                is ApiResult.Failure -> _ui.value = _ui.value.copy(loading = false, error = result.message)
            }
        }
    }

    /** Tick or untick one optional purpose. The account purpose cannot be toggled. */
    fun toggle(key: String) {
        // The account purpose stays in whatever state the server returned and is never added to or
        // removed from the ticked set here.
        if (key == "account") return
        val current = _ui.value.wanted
        // Any change clears the last message and the parent flag, so a stale "needs parent" prompt
        // does not stay on screen after the choices are edited.
        _ui.value = _ui.value.copy(
            wanted = if (key in current) current - key else current + key,
            message = null,
            needsParent = false,
        )
    }

    fun save() {
        // Nothing can be saved before the first load succeeds, because the purpose keys come from
        // the loaded consent.
        val consent = _ui.value.consent ?: return
        // Saving and the parent request share this flag, so only one request runs at a time and a
        // second tap is dropped.
        if (_ui.value.saving) return
        // Every listed purpose key is sent with the ticked set, so an unticked purpose is sent as
        // off rather than left out.
        val body = PrivacyLogic.consentBody(consent.purposes.map { it.key }, _ui.value.wanted)
        _ui.value = _ui.value.copy(saving = true, message = null, needsParent = false)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.updateConsent(ConsentUpdateRequest(body)) }) {
                is ApiResult.Success -> {
                    _ui.value = _ui.value.copy(
                        saving = false,
                        consent = consent.copy(granted = result.value.granted),
                        wanted = result.value.granted.toSet(),
                        message = "Saved. Your choices apply straight away.",
                        messageOk = true,
                    )
                    // The reload runs after the optimistic state is written, so the screen shows
                    // the server's answer at once and is then replaced by a full fetch that also
                    // refreshes the purposes list.
                    load() // Reload the saved consent.
                }
                is ApiResult.Failure -> _ui.value = _ui.value.copy(
                    saving = false,
                    message = result.message,
                    messageOk = false,
                    needsParent = result.flag("needsParent"),
                )
            }
        }
    }

    /** Ask the learner's parent to review the settings by link. */
    fun askParent() {
        // A parent request is refused while a save is in flight.
        if (_ui.value.saving) return
        _ui.value = _ui.value.copy(saving = true, message = null)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.requestParentConsent() }) {
                is ApiResult.Success -> _ui.value = _ui.value.copy(
                    saving = false,
                    message = "We emailed your parent (${result.value.parentEmail ?: ""}) " +
                        "a link to review your settings.",
                    messageOk = true,
                    needsParent = false,
                )
                is ApiResult.Failure -> _ui.value = _ui.value.copy(saving = false, message = result.message, messageOk = false)
            }
        }
    }
}
