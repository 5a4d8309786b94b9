/*
 * Adds students to one class and collects the credentials the server returns. addSingle and
 * addBulk each check their input and consent before looking at busy, so a rejected input sets
 * error even while a request is running. While busy is true, further add calls return without
 * doing anything. Each request runs on viewModelScope and clears busy when it finishes. It then
 * either appends the returned credentials and calls onOk, or stores the failure message in error.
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
 * Consent + upload flow for adding students to a class.
 * Holds the list of newly created credentials.
 */
class LmsAddStudentsViewModel(private val classId: String) : ViewModel() {
    private val api = LmsApi.instance

    /**
     * Appended to by every successful single or bulk add in this instance, so the list grows
     * across calls and is never reset here.
     */
    private val _created = MutableStateFlow<List<StudentCred>>(emptyList())
    val created = _created.asStateFlow()
    /**
     * Replaced, not appended, by each successful bulk add; single adds leave it unchanged.
     */
    private val _failed = MutableStateFlow<List<BulkFailure>>(emptyList())
    val failed = _failed.asStateFlow()
    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()
    private val _className = MutableStateFlow<String?>(null)
    val className = _className.asStateFlow()

    init {
        // Resolve the class name (best effort).
        viewModelScope.launch {
            val r = apiCall { api.classes() }
            if (r is ApiResult.Success)
                // If no returned class has this classId, or the call fails, className stays null.
                r.value.classes.firstOrNull { it.classId == classId }
                    ?.let { _className.value = it.name }
        }
    }

    fun clearError() { _error.value = null }

    fun addSingle(name: String, consent: Boolean, onOk: () -> Unit) {
        // Validation runs on the cleaned value, so a name that cleans down to empty is rejected
        // with the name message.
        val n = LmsUtils.clean(name, LmsUtils.MAX_NAME)
        if (n.isEmpty()) { _error.value = LmsUtils.MSG_STUDENT_NAME; return }
        if (!consent) { _error.value = LmsUtils.MSG_CONSENT; return }
        // Checked after validation, so bad input still reports an error, but a duplicate tap
        // during a request is dropped silently.
        if (_busy.value) return
        _busy.value = true; _error.value = null
        viewModelScope.launch {
            val r = apiCall { api.addStudent(AddStudentRequest(name = n, classId = classId, parentalConsentConfirmed = true)) }
            // Cleared before branching, so onOk and the error update both see busy already false.
            _busy.value = false
            // A success whose student is null still calls onOk but adds nothing to created.
            when (r) {
                is ApiResult.Success -> { r.value.student?.let { _created.value = _created.value + it }; onOk() }
                is ApiResult.Failure -> _error.value = r.message
            }
        }
    }

    fun addBulk(names: List<String>, consent: Boolean, onOk: () -> Unit) {
        // Names are sent as given; this method checks only that the list is non-empty and within
        // MAX_BULK.
        if (names.isEmpty()) { _error.value = LmsUtils.MSG_STUDENT_NAME; return }
        if (!consent) { _error.value = LmsUtils.MSG_CONSENT; return }
        if (names.size > LmsUtils.MAX_BULK) { _error.value = LmsUtils.MSG_MAX_BULK; return }
        if (_busy.value) return
        _busy.value = true; _error.value = null
        viewModelScope.launch {
            val r = apiCall { api.addBulk(BulkAddRequest(bulk = names, classId = classId, parentalConsentConfirmed = true)) }
            _busy.value = false
            // Partial success still counts: created entries are appended, failed entries replace
            // the previous list, and onOk runs even if some names failed.
            when (r) {
                is ApiResult.Success -> { _created.value = _created.value + r.value.created; _failed.value = r.value.failed; onOk() }
                is ApiResult.Failure -> _error.value = r.message
            }
        }
    }
}
