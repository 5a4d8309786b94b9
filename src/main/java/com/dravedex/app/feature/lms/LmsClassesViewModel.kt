/*
 * Holds the class list as a loading state and submits new classes, reloading the list after a
 * successful create. load publishes Ready on success and Error only while nothing has loaded yet,
 * while create validates input locally, blocks overlapping submissions through the creating flag,
 * and reports the outcome through its callback.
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

/** List LMS classes and create new ones. */
class LmsClassesViewModel : ViewModel() {

    private val api = LmsApi.instance

    private val _state = MutableStateFlow<Load<List<LmsClass>>>(Load.Loading)
    val state: StateFlow<Load<List<LmsClass>>> = _state.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()
    private val _creating = MutableStateFlow(false)
    val creating: StateFlow<Boolean> = _creating.asStateFlow()

    fun load(pull: Boolean = false) {
        viewModelScope.launch {
            // Only a pull sets refreshing, but every load clears it at the end.
            if (pull) _refreshing.value = true
            when (val r = apiCall { api.classes() }) {
                is ApiResult.Success -> _state.value = Load.Ready(r.value.classes)
                // Keep already loaded classes on a failed refresh
                else -> if (_state.value !is Load.Ready) _state.value = r.toLoad() as Load.Error
            }
            _refreshing.value = false
        }
    }

    fun create(name: String, grade: String, done: (String?) -> Unit) {
        // A validation message goes straight to done with no network call, while null signals
        // success.
        LmsUtils.classError(name, grade)?.let { done(it); return }
        // A tap while a request is in flight is ignored, and done is never called for it.
        if (_creating.value) return
        _creating.value = true
        viewModelScope.launch {
            val r = apiCall { api.createClass(CreateClassRequest(LmsUtils.clean(name, LmsUtils.MAX_NAME), LmsUtils.clean(grade, 20))) }
            // The flag is cleared before done runs, so the callback may start another create.
            _creating.value = false
            when (r) {
                is ApiResult.Success -> { done(null); load() }
                else -> done((r as ApiResult.Failure).message)
            }
        }
    }
}
