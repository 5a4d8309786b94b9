/*
 * Fetches one class's progress feed and picks out this student by userId. The match is exposed as
 * Load state alongside a pull-to-refresh flag. Without a class, it fails at once and sends no
 * request.
 */
package com.dravedex.app.feature.lms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Per-student detail screen, fed by the class progress feed
 * and the student's userId.
 */
class LmsStudentViewModel(
    private val userId: String,
    private val classId: String?,
) : ViewModel() {
    private val _state = MutableStateFlow<Load<ProgressStudent>>(Load.Loading)
    val state = _state.asStateFlow()
    private val _refreshing = MutableStateFlow(false)
    val refreshing = _refreshing.asStateFlow()

    fun load(pull: Boolean = false) {
        // Null and blank both count as missing. Returning here also leaves the refreshing flag
        // untouched.
        if (classId.isNullOrBlank()) {
            _state.value = Load.Error("Open this student from a class to see their work.")
            return
        }
        viewModelScope.launch {
            if (pull) _refreshing.value = true
            when (val r = apiCall { LmsApi.instance.classProgress(classId) }) {
                is ApiResult.Success -> {
                    // If several entries share the userId, the first one wins. No match becomes an
                    // error even when earlier data was shown.
                    val me = r.value.students.firstOrNull { it.userId == userId }
                    _state.value = if (me != null) Load.Ready(me)
                        else Load.Error("Student not found in this class.")
                }
                is ApiResult.Failure -> if (_state.value !is Load.Ready) {
                    _state.value = Load.Error(r.message)
                }
            }
            // Cleared after either outcome so the refresh indicator stops.
            _refreshing.value = false
        }
    }
}
