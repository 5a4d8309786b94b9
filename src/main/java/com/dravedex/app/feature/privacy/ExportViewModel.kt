package com.dravedex.app.feature.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Data-export state for the "Download my data" flow. On success the response body is kept as a raw JSON string. */
class ExportViewModel : ViewModel() {
    data class Ui(
        val busy: Boolean = false,
        val json: String? = null,
        val error: String? = null,
        /** Message set by [done] once the export has been handled. */
        val savedTo: String? = null
    )

    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    /** Fetches the export payload. [onReady] is invoked after a non-blank payload has been stored. */
    fun fetch(onReady: () -> Unit) {
        /**
         * Repeated taps during a fetch start no second request.
         */
        if (_ui.value.busy) return
        _ui.value = Ui(busy = true)
        viewModelScope.launch {
            when (val result = apiCall { AppContainer.api.exportMyData() }) {
                is ApiResult.Success -> {
                    // A body that throws while being read is treated like an empty one and shows
                    // the generic error.
                    val raw = try {
                        result.value.string()
                    } catch (_: Exception) {
                        null
                    }
                    if (raw.isNullOrBlank()) {
                        _ui.value = Ui(error = "Something went wrong. Please try again.")
                    } else {
                        _ui.value = Ui(json = raw)
                        // Called after the state holds json, so the callback can read the payload
                        // from ui.
                        onReady()
                    }
                }
                is ApiResult.Failure -> _ui.value = Ui(error = result.message)
            }
        }
    }

    fun done(message: String) {
        // Replacing the state drops the json once it has been handled, leaving only the message.
        _ui.value = Ui(savedTo = message)
    }

    fun clear() {
        // Resets every field, including an error or saved message.
        _ui.value = Ui()
    }
}
