/*
 * Declares the Retrofit endpoints used by the LMS screens. Each is a suspend function that returns
 * the raw Response, so a wrapper such as apiCall can inspect the status and body. Several calls
 * share one path and HTTP method and differ only in body type or query parameters, so the server
 * tells them apart by payload. Callers get an implementation through the companion's instance
 * getter.
 */
package com.dravedex.app.feature.lms

import com.dravedex.app.AppContainer
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Server-side LMS endpoints.
 */
interface LmsApi {
    // ── Workspace KPIs ──
    @GET("api/lms/overview") suspend fun overview(): Response<OverviewResponse>

    // ── Classes ──
    @GET("api/lms/classes") suspend fun classes(): Response<ClassesResponse>
    @POST("api/lms/classes") suspend fun createClass(@Body body: CreateClassRequest): Response<CreateClassResponse>

    // ── Billing ──
    @GET("api/billing/status") suspend fun billing(): Response<BillingResponse>

    // ── Students ──
    @GET("api/lms/students") suspend fun roster(@Query("classId") classId: String?): Response<StudentsResponse>
    /**
     * addStudent, addBulk and resetPin all POST to this same path; only the serialized request
     * body distinguishes them.
     */
    @POST("api/lms/students") suspend fun addStudent(@Body body: AddStudentRequest): Response<StudentCredResponse>
    @POST("api/lms/students") suspend fun addBulk(@Body body: BulkAddRequest): Response<BulkAddResponse>
    @POST("api/lms/students") suspend fun resetPin(@Body body: ResetPinRequest): Response<StudentCredResponse>
    /**
     * Both DELETE calls hit one path: this one sends userId with classId, while eraseStudent sends
     * userId with erase instead.
     */
    @DELETE("api/lms/students") suspend fun removeStudent(@Query("userId") userId: String, @Query("classId") classId: String): Response<SimpleOk>
    /**
     * erase defaults to "1", so callers normally omit it and the parameter is still sent on every
     * call.
     */
    @DELETE("api/lms/students") suspend fun eraseStudent(@Query("userId") userId: String, @Query("erase") erase: String = "1"): Response<SimpleOk>

    // ── Teachers ──
    @GET("api/lms/staff") suspend fun staff(): Response<StaffResponse>
    /**
     * Adding sends a JSON body, while removeTeacher below passes only userId as a query parameter.
     */
    @POST("api/lms/staff") suspend fun addTeacher(@Body body: AddTeacherRequest): Response<AddTeacherResponse>
    @DELETE("api/lms/staff") suspend fun removeTeacher(@Query("userId") userId: String): Response<SimpleOk>

    // ── Class progress ──
    @GET("api/lms/progress") suspend fun classProgress(@Query("classId") classId: String): Response<ClassProgressResponse>

    companion object {
        // Made from the shared Retrofit instance on each use (the container's, which a new
        // Application replaces), so AppContainer must be ready before any LMS call.
        val instance: LmsApi get() = AppContainer.retrofit.create(LmsApi::class.java)
    }
}
