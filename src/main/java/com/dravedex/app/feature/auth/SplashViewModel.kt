package com.dravedex.app.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.net.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

sealed interface SplashState {
    data object Loading : SplashState
    data class Go(val route: String) : SplashState
    data class Failed(val message: String) : SplashState
}

/** Decides where the app opens: the role's home when the kept session is still good, else sign-in. */
class SplashViewModel : ViewModel() {
    private val _state = MutableStateFlow<SplashState>(SplashState.Loading)
    val state: StateFlow<SplashState> = _state

    init { load() }

    fun load() {
        val session = AppContainer.session
        if (!session.hasSessionCookie) {
            _state.value = SplashState.Go(Routes.login())
            return
        }
        _state.value = SplashState.Loading
        viewModelScope.launch {
            _state.value = when (val r = session.loadMe()) {
                is ApiResult.Success -> SplashState.Go(Routes.homeFor(r.value.user?.role) ?: Routes.login())
                is ApiResult.Failure ->
                    if (r.kind == ApiResult.Kind.Unauthorized) { session.clearLocal(); SplashState.Go(Routes.login()) }
                    else SplashState.Failed(r.message)
            }
        }
    }

    fun signInAgain() {
        AppContainer.session.clearLocal()
        _state.value = SplashState.Go(Routes.login())
    }
}
