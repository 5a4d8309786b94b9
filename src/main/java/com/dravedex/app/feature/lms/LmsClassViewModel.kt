package com.dravedex.app.feature.lms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads everything for one class's dashboard: the roster, the class progress snapshot, and this class's own name
 * (looked up in the school classes list).
 * The teacher management actions (reset PIN / remove from class / fully erase) live here too: each sets [busy]
 * and runs the apiCall; remove and erase then reload the roster so the list reflects the change. The backend's
 * message is surfaced on an error.
 */
class LmsClassViewModel(val classId: String) : ViewModel() {
    private val api = LmsApi.instance

    /**
     * Starts as Loading; it turns to Error only if no successful load has happened yet.
     */
    val roster: MutableStateFlow<Load<List<RosterStudent>>> = MutableStateFlow(Load.Loading)

    val progress: MutableStateFlow<Load<List<ProgressStudent>>> = MutableStateFlow(Load.Loading)

    private val _className = MutableStateFlow<String?>(null)
    val className: StateFlow<String?> = _className.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** Transient message: a success line or a backend error for the screen to show. Consume via [clearMessage]. */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * The "new PIN" confirmation — set after a successful PIN reset with the student's credentials; cleared via
     * [clearPin]. Its own slot, separate from the [message] slot. See [resetPin].
     */
    private val _newPin = MutableStateFlow<StudentCred?>(null)
    val newPin: StateFlow<StudentCred?> = _newPin.asStateFlow()

    /** Load (or refresh). [pull] = a pull-to-refresh, so it sets the refreshing flag while loading.
     * All three reads are kicked off in parallel (async, each via `apiCall`), then awaited, so they overlap. */
    fun load(pull: Boolean = false) {
        viewModelScope.launch {
            if (pull) _refreshing.value = true
            val r = async { apiCall { api.roster(classId) } }
            val p = async { apiCall { api.classProgress(classId) } }
            val c = async { apiCall { api.classes() } }
            // The awaits run in a fixed order, but the three requests already overlap; the total
            // wait is roughly the slowest of the three, not their sum.
            val rosterResult = r.await(); val progressResult = p.await(); val classes = c.await()
            if (rosterResult is ApiResult.Success) roster.value = Load.Ready(rosterResult.value.students)
            else if (roster.value !is Load.Ready) roster.value = Load.Error((rosterResult as ApiResult.Failure).message)
            if (progressResult is ApiResult.Success) progress.value = Load.Ready(progressResult.value.students)
            else if (progress.value !is Load.Ready) progress.value = Load.Error((progressResult as ApiResult.Failure).message)
            (classes as? ApiResult.Success)?.value?.classes?.firstOrNull { it.classId == classId }?.let { _className.value = it.name }
            // Reset whether or not the pull flag was set, so a plain load running beside a pull
            // also ends the spinner.
            _refreshing.value = false
        }
    }

    /** Reset a student's PIN. On success surfaces the new-PIN confirmation via [newPin]; on failure the error goes
     * to [message]. */
    fun resetPin(s: RosterStudent) {
        // Busy is checked and set before launching, on the calling thread, so a second tap while a
        // request is in flight is ignored rather than queued.
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            val r = apiCall { api.resetPin(ResetPinRequest(s.userId)) }
            // Cleared before the result is handled, so the reload started on success runs with
            // busy already false.
            _busy.value = false
            when (r) {
                // Use the reset student's record from the response; fall back to the roster row with an empty PIN
                // if it is missing, so the confirmation always names who the new PIN is for.
                is ApiResult.Success -> _newPin.value = r.value.student ?: StudentCred(s.userId, s.name, s.username, "")
                is ApiResult.Failure -> _message.value = r.message
            }
        }
    }

    /** Remove a student from this class (keeps their account). Reloads the roster on success. */
    fun remove(s: RosterStudent) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            val r = apiCall { api.removeStudent(s.userId, classId) }
            _busy.value = false
            when (r) {
                is ApiResult.Success -> { _message.value = "${s.name} removed from the class."; load() }
                is ApiResult.Failure -> _message.value = r.message
            }
        }
    }

    /** Fully erase a student (account + all data). Reloads the roster on success. */
    fun erase(s: RosterStudent) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            val r = apiCall { api.eraseStudent(s.userId) }
            _busy.value = false
            when (r) {
                is ApiResult.Success -> { _message.value = "${s.name}'s account and data were deleted."; load() }
                is ApiResult.Failure -> _message.value = r.message
            }
        }
    }

    /** Dismiss the new-PIN confirmation. */
    fun clearPin() { _newPin.value = null }

    /**
     * Call after showing the message so the same text is not shown again when the screen
     * resubscribes.
     */
    fun clearMessage() { _message.value = null }
}
