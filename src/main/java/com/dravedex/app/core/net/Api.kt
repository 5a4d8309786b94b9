package com.dravedex.app.core.net

import com.dravedex.app.core.net.models.AuthResponse
import com.dravedex.app.core.net.models.ChangePasswordRequest
import com.dravedex.app.core.net.models.ConsentResponse
import com.dravedex.app.core.net.models.ConsentUpdateRequest
import com.dravedex.app.core.net.models.DeleteAccountRequest
import com.dravedex.app.core.net.models.GrievanceRequest
import com.dravedex.app.core.net.models.GrievanceResponse
import com.dravedex.app.core.net.models.LoginRequest
import com.dravedex.app.core.net.models.MeResponse
import com.dravedex.app.core.net.models.OkResponse
import com.dravedex.app.core.net.models.ProfileResponse
import com.dravedex.app.core.net.models.ProfileUpdateRequest
import com.dravedex.app.core.net.models.ResendParentConsentRequest
import com.dravedex.app.core.net.models.SignupStudentOtpRequest
import com.dravedex.app.core.net.models.SignupStudentOtpResponse
import com.dravedex.app.core.net.models.SignupStudentRequest
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/** The site's API under `<base>/api/`; every call goes through [apiCall]. */
interface Api {
    @GET("api/auth/me") suspend fun me(): Response<MeResponse>
    @POST("api/auth/login") suspend fun login(@Body req: LoginRequest): Response<AuthResponse>
    @POST("api/auth/signup-student-otp") suspend fun signupStudentOtp(@Body req: SignupStudentOtpRequest): Response<SignupStudentOtpResponse>
    @POST("api/auth/signup-student") suspend fun signupStudent(@Body req: SignupStudentRequest): Response<AuthResponse>
    @POST("api/auth/resend-parent-consent") suspend fun resendParentConsent(@Body req: ResendParentConsentRequest): Response<OkResponse>
    @POST("api/auth/logout") suspend fun logout(): Response<OkResponse>
    @POST("api/auth/change-password") suspend fun changePassword(@Body req: ChangePasswordRequest): Response<OkResponse>
    @GET("api/auth/consent") suspend fun consent(): Response<ConsentResponse>
    @POST("api/auth/consent") suspend fun updateConsent(@Body req: ConsentUpdateRequest): Response<ConsentResponse>
    @POST("api/auth/request-parent-consent") suspend fun requestParentConsent(): Response<OkResponse>
    @POST("api/auth/delete-account") suspend fun deleteAccount(@Body req: DeleteAccountRequest): Response<OkResponse>
    @GET("api/auth/export-my-data") suspend fun exportMyData(): Response<ResponseBody>
    @GET("api/auth/profile") suspend fun profile(): Response<ProfileResponse>
    @POST("api/auth/profile") suspend fun updateProfile(@Body req: ProfileUpdateRequest): Response<OkResponse>
    @POST("api/grievance") suspend fun grievance(@Body req: GrievanceRequest): Response<GrievanceResponse>

    /** Any JSON endpoint by its path under `api/`, e.g. "battles/list". */
    @GET("api/{path}")
    suspend fun getJson(
        @Path("path", encoded = true) path: String,
        @QueryMap query: Map<String, String> = emptyMap(),
    ): Response<JsonElement>

    @POST("api/{path}")
    suspend fun postJson(@Path("path", encoded = true) path: String, @Body body: JsonObject): Response<JsonElement>
}
