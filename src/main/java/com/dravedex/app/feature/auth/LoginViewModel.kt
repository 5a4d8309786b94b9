package com.dravedex.app.feature.auth

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.models.CODE_PENDING_PARENT_CONSENT
import com.dravedex.app.core.net.models.LoginRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Sign-in: tab 0 is school code + username + PIN, tab 1 is e-mail + password. */
class LoginViewModel(private val handle: SavedStateHandle) : ViewModel() {
    val tab: StateFlow<Int> = handle.getStateFlow("tab", 0)
    val code: StateFlow<String> = handle.getStateFlow("code", "")
    val username: StateFlow<String> = handle.getStateFlow("username", "")
    val pin: StateFlow<String> = handle.getStateFlow("pin", "")
    val email: StateFlow<String> = handle.getStateFlow("email", "")
    val password = MutableStateFlow("")

    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    val signedInRole = MutableStateFlow<String?>(null)
    /** The e-mail of an account that waits for a parent's consent. */
    val pendingParent = MutableStateFlow<String?>(null)

    fun setTab(t: Int) { handle["tab"] = t; error.value = null }
    fun onCodeChange(v: String) { handle["code"] = v.uppercase() }
    fun onUsernameChange(v: String) { handle["username"] = v }
    fun onPinChange(v: String) { handle["pin"] = v.filter(Char::isDigit) }
    fun onEmailChange(v: String) { handle["email"] = v }
    fun onPasswordChange(v: String) { password.value = v }
    fun consumePendingParent() { pendingParent.value = null }

    fun submit() {
        if (loading.value) return
        val req = if (tab.value == 0) {
            if (code.value.isBlank() || username.value.isBlank() || pin.value.isBlank()) {
                error.value = "Enter your school code, username and PIN."
                return
            }
            LoginRequest(code = code.value.trim(), username = username.value.trim(), pin = pin.value)
        } else {
            if (email.value.isBlank() || password.value.isEmpty()) {
                error.value = "Enter your email and password."
                return
            }
            LoginRequest(email = email.value.trim().lowercase(), password = password.value)
        }
        loading.value = true
        error.value = null
        viewModelScope.launch {
            when (val r = AppContainer.session.login(req)) {
                is ApiResult.Success -> signedInRole.value = r.value.user?.role
                is ApiResult.Failure ->
                    if (r.serverCode == CODE_PENDING_PARENT_CONSENT) pendingParent.value = req.email ?: req.username
                    else error.value = r.message
            }
            loading.value = false
        }
    }
}
