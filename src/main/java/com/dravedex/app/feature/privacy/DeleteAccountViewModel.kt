package com.dravedex.app.feature.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.models.DeleteAccountRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Delete-account state for the delete flow. Ignores requests while busy or when the input fails validation, and sends the password with the literal confirmation word "DELETE". */
class DeleteAccountViewModel : ViewModel() {
    data class Ui(
        val busy: Boolean = false,
        val error: String? = null,
        val deleted: Boolean = false
    )

    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()

    /**
     * Validation runs before the request, so an invalid password or confirmation never reaches the
     * server and only sets an error.
     */
    fun delete(password: String, confirm: String) {
        /**
         * A second tap while a request runs is dropped, so the account is never sent two delete
         * calls.
         */
        if (_ui.value.busy) return
        PrivacyLogic.deleteError(password, confirm)?.let {
            _ui.value = Ui(error = it)
            return
        }
        /**
         * Replacing the whole state clears any earlier error while the request is in flight.
         */
        _ui.value = Ui(busy = true)
        viewModelScope.launch {
            when (val result = apiCall {
                // The server gets the fixed word "DELETE", not the user's typed text, which is
                // checked only by local validation.
                AppContainer.api.deleteAccount(DeleteAccountRequest(password = password, confirmation = "DELETE"))
            }) {
                is ApiResult.Success -> {
                    // The account is gone; clear the local session data.
                    AppContainer.session.clearLocal()
                    // Set after the local session is cleared, so observers reacting to deleted see
                    // no stale session.
                    _ui.value = Ui(deleted = true)
                }
                is ApiResult.Failure -> _ui.value = Ui(error = result.message)
            }
        }
    }
}
