package com.dravedex.app.core.net

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import retrofit2.Response
import java.io.IOException

/** The one Json the app reads and writes with: unknown keys are ignored, defaults are not sent. */
val appJson: Json = Json { ignoreUnknownKeys = true }

/** Runs one API call and turns its outcome into an [ApiResult]. */
suspend fun <T> apiCall(block: suspend () -> Response<T>): ApiResult<T> = try {
    val response = block()
    val body = response.body()
    when {
        !response.isSuccessful -> ApiResult.parseError(response.code(), response.errorBody()?.string(), appJson)
        body == null -> ApiResult.Failure(ApiResult.Kind.Parse, ApiResult.MSG_GENERIC, response.code())
        else -> ApiResult.Success(body)
    }
} catch (e: CancellationException) {
    throw e
} catch (e: IOException) {
    ApiResult.Failure(ApiResult.Kind.Network, ApiResult.MSG_NETWORK)
} catch (e: SerializationException) {
    ApiResult.Failure(ApiResult.Kind.Parse, ApiResult.MSG_GENERIC)
} catch (e: IllegalArgumentException) {
    ApiResult.Failure(ApiResult.Kind.Parse, ApiResult.MSG_GENERIC)
}
