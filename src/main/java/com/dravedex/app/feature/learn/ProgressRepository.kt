package com.dravedex.app.feature.learn

import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall

/**
 * Reads the shared session and API from AppContainer, so it holds no state of its own.
 */
object ProgressRepository {
    /** True when the signed-in user's role is "student"; LMS progress is only loaded for students. */
    fun isStudent(): Boolean = AppContainer.session.me.value?.user?.role == "student"

    suspend fun load(): ApiResult<List<ProgressItem>> {
        // Non-students short-circuit to an empty success without a network call, so callers cannot
        // tell "no progress" from "not a student"; check isStudent() when that matters.
        if (!isStudent()) return ApiResult.Success(emptyList())
        return when (val res = apiCall { AppContainer.api.getJson("lms/progress") }) {
            is ApiResult.Success -> {
                // A null from the parser means an unreadable body and becomes a Parse failure.
                val parsed = ProgressParser.parse(res.value)
                // A body that fails to parse is not a Success([]) — surface it
                // as a failure instead of an empty list.
                if (parsed != null) ApiResult.Success(parsed)
                else ApiResult.Failure(ApiResult.Kind.Parse, "Something went wrong. Please try again.")
            }
            is ApiResult.Failure -> res
        }
    }
}
