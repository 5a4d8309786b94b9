/*
 * Fetches the LMS overview and billing data in parallel and publishes them together as one Load
 * state, with a separate flag for pull-to-refresh. Only the overview result decides between
 * success and error, while billing is optional.
 */
package com.dravedex.app.feature.lms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LmsOverviewViewModel : ViewModel() {
    private val api = LmsApi.instance

    private val _state = MutableStateFlow<Load<OverviewData>>(Load.Loading)
    val state = _state.asStateFlow()
    private val _refreshing = MutableStateFlow(false)
    val refreshing = _refreshing.asStateFlow()

    fun load(pull: Boolean = false) {
        viewModelScope.launch {
            if (pull) _refreshing.value = true
            // Both calls start before either is awaited, so they run concurrently.
            val ov = async { apiCall { api.overview() } }
            val bl = async { apiCall { api.billing() } }
            val r = ov.await()
            val b = bl.await()
            when (r) {
                is ApiResult.Success -> {
                    // A failed billing call yields null billing rather than an error.
                    val billing = (b as? ApiResult.Success)?.value?.billing
                    _state.value = Load.Ready(OverviewData(r.value.overview ?: Overview(), billing))
                }
                is ApiResult.Failure -> if (_state.value !is Load.Ready) {
                    _state.value = Load.Error(r.message)
                }
            }
            _refreshing.value = false
        }
    }
}
