/*
 * Keeps a teacher list and exposes it as StateFlows, along with a refresh flag, a busy flag, a
 * message and the login that was just created. load fetches staff through apiCall into Load
 * states. add checks and normalizes its input, posts it, stores the new credentials and reloads.
 * remove deletes by userId and reloads only on success. add and remove share the busy flag, so
 * only one of them runs at a time, while load has no guard.
 */
package com.dravedex.app.feature.lms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Manage the institute's teacher login accounts — add (name+email+password) and remove. */
class LmsTeachersViewModel : ViewModel() {
    private val api = LmsApi.instance

    private val _state = MutableStateFlow<Load<List<Teacher>>>(Load.Loading)
    val state: StateFlow<Load<List<Teacher>>> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /** Freshly-created teacher login to show once (name, email, password). */
    private val _created = MutableStateFlow<Triple<String, String, String>?>(null)
    val created: StateFlow<Triple<String, String, String>?> = _created.asStateFlow()

    fun load(pull: Boolean = false) {
        viewModelScope.launch {
            if (pull) _refreshing.value = true
            // Error is shown only if no list has been Ready yet, so a failed refresh leaves the
            // old list on screen.
            when (val r = apiCall { api.staff() }) {
                is ApiResult.Success -> _state.value = Load.Ready(r.value.staff)
                is ApiResult.Failure -> if (_state.value !is Load.Ready) _state.value = Load.Error(r.message)
            }
            // Reset after either result, whether or not pull was set.
            _refreshing.value = false
        }
    }

    /** Create a teacher + password. Calls done with null on success or an error string. */
    fun add(name: String, email: String, password: String, done: (String?) -> Unit) {
        LmsUtils.teacherError(name, email, password)?.let { done(it); return }
        // Validation runs before this guard, so its error still reaches done; a call made while
        // busy returns without ever calling done.
        if (_busy.value) return
        _busy.value = true
        val n = LmsUtils.clean(name, 120)
        val em = LmsUtils.clean(email, 160).lowercase()
        viewModelScope.launch {
            val r = apiCall { api.addTeacher(AddTeacherRequest(n, em, password)) }
            _busy.value = false
            when (r) {
                is ApiResult.Success -> {
                    val t = r.value.teacher
                    // Falls back to the sent name and email when the server returns no teacher;
                    // the password always comes from the caller's input.
                    _created.value = Triple(t?.name ?: n, t?.email ?: em, password)
                    done(null)
                    load()
                }
                is ApiResult.Failure -> { done(r.message) }
            }
        }
    }

    fun remove(t: Teacher) {
        if (_busy.value) return
        _busy.value = true
        viewModelScope.launch {
            val r = apiCall { api.removeTeacher(t.userId) }
            _busy.value = false
            if (r is ApiResult.Failure) {
                _message.value = r.message
            } else {
                _message.value = "${t.name} removed."
                load()
            }
        }
    }

    fun clearCreated() { _created.value = null }
    fun clearMessage() { _message.value = null }
}
