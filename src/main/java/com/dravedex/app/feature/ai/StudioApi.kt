package com.dravedex.app.feature.ai

import kotlinx.serialization.json.JsonElement
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Retrofit surface for the studio endpoints.
 *
 * The build endpoint can return either a final result or an async 202 `{ ok, pending, jobId }`.
 * To handle all of those without Retrofit throwing on a non-2xx, it returns a raw
 * Response<ResponseBody> — the caller parses BuildParser.parse(code, body).
 */
interface StudioApi {
    /**
     * Returns the raw response so non-2xx codes reach BuildParser.parse instead of raising an
     * HttpException.
     */
    @POST("api/studio/build")
    suspend fun build(@Body body: JsonElement): Response<ResponseBody>

    /** Polls the async build result. */
    @GET("api/studio/result")
    suspend fun result(@Query("id") id: String): Response<ResponseBody>
}
