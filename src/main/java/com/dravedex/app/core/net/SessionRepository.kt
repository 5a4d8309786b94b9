package com.dravedex.app.core.net

import com.dravedex.app.core.net.models.AuthResponse
import com.dravedex.app.core.net.models.LoginRequest
import com.dravedex.app.core.net.models.MeResponse
import com.dravedex.app.core.net.models.OkResponse
import com.dravedex.app.core.net.models.ResendParentConsentRequest
import com.dravedex.app.core.net.models.SignupStudentOtpRequest
import com.dravedex.app.core.net.models.SignupStudentOtpResponse
import com.dravedex.app.core.net.models.SignupStudentRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Owns "who is signed in" state. After sign-in the auth response is shown
 * at once, then a follow-up `me()` check confirms it against the server.
 */
class SessionRepository(
    private val api: Api,
    private val jar: PersistentCookieJar,
    private val webSync: WebCookieSync,
) {
    private val _me = MutableStateFlow<MeResponse?>(null)
    val me: StateFlow<MeResponse?> = _me.asStateFlow()
    val hasSessionCookie: Boolean get() = jar.hasCookie(PersistentCookieJar.SESSION_COOKIE)

    suspend fun loadMe(): ApiResult<MeResponse> {
        webSync.syncToWeb()
        val result = apiCall { api.me() }
        // A successful reply with no user means the server ended the session, so cookies and the
        // WebView are wiped too. Errors keep the current state.
        when (result) {
            is ApiResult.Success -> if (result.value.user != null) _me.value = result.value
                                  else clearLocal()
            else -> Unit
        }
        return result
    }

    suspend fun login(req: LoginRequest): ApiResult<AuthResponse> {
        val r = apiCall { api.login(req) }
        if (r is ApiResult.Success) onSignedIn(r.value)
        return r
    }

    suspend fun requestStudentCode(req: SignupStudentOtpRequest): ApiResult<SignupStudentOtpResponse> =
        apiCall { api.signupStudentOtp(req) }

    suspend fun verifyStudentSignup(email: String, code: String, password: String?): ApiResult<AuthResponse> {
        val r = apiCall { api.signupStudent(SignupStudentRequest(email, code, password)) }
        // "Parent consent pending" is a successful outcome, not a sign-in.
        if (r is ApiResult.Success && r.value.user != null && !r.value.pendingParentConsent) {
            onSignedIn(r.value)
        }
        return r
    }

    suspend fun resendParentConsent(email: String): ApiResult<OkResponse> =
        apiCall { api.resendParentConsent(ResendParentConsentRequest(email.trim().lowercase())) }

    /** Syncs cookies to the WebView and refreshes the signed-in user if the server reports one. */
    suspend fun onSessionCookieReissued() {
        webSync.syncToWeb()
        val r = apiCall { api.me() }
        // Unlike loadMe, a missing user here leaves current state untouched rather than clearing
        // it.
        if (r is ApiResult.Success && r.value.user != null) _me.value = r.value
    }

    /** Throttled re-validation. Returns true if the server reports no signed-in user. */
    suspend fun revalidate(nowMs: Long = System.currentTimeMillis(), minIntervalMs: Long = 60_000): Boolean {
        // With no local user there is nothing to re-validate, and lastCheckMs is not advanced.
        if (_me.value == null) return false
        // Throttle on the last attempt, not the last success. With lastCheckMs 100_000, a call at
        // 130_000 is skipped (30_000 < 60_000). A call at 160_000 checks. The starting 0 lets the
        // first call through.
        if (nowMs - lastCheckMs < minIntervalMs) return false
        lastCheckMs = nowMs
        val r = apiCall { api.me() }
        // Errors and failures return false, so only a confirmed "no user" counts as signed out.
        // Local state is left for the caller to clear.
        return r is ApiResult.Success && r.value.user == null
    }

    suspend fun logout() {
        apiCall { api.logout() } // result ignored; local state is cleared either way
        clearLocal()
    }

    fun clearLocal() {
        // Cookies go first, so anything watching `me` turn null already sees hasSessionCookie as
        // false.
        jar.clear()
        webSync.clearWeb()
        _me.value = null
    }

    private suspend fun onSignedIn(resp: AuthResponse) {
        webSync.syncToWeb()
        _me.value = MeResponse(user = resp.user, school = resp.school) // instant, from the auth payload
        val check = apiCall { api.me() }                               // then validate against the server
        // A failed check, or one with no user, keeps the value from the auth payload instead of
        // signing out.
        if (check is ApiResult.Success && check.value.user != null) _me.value = check.value
    }

    private var lastCheckMs = 0L
}
