package com.dravedex.app.feature.lms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a reply that leaves out "ok", "classes" or "error" still decodes,
 * and "ok" then reads as true.
 */
@Serializable
data class ClassesResponse(val ok: Boolean = true, val classes: List<LmsClass> = emptyList(), val error: String? = null)

@Serializable
data class CreateClassRequest(val name: String, val grade: String)

/**
 * "class" is a Kotlin keyword, so the JSON key "class" maps to lmsClass through SerialName.
 */
@Serializable
data class CreateClassResponse(val ok: Boolean = true, @SerialName("class") val lmsClass: LmsClass? = null, val error: String? = null)

@Serializable
data class StudentsResponse(val ok: Boolean = true, val students: List<RosterStudent> = emptyList())

@Serializable
data class StudentCredResponse(val ok: Boolean = true, val student: StudentCred? = null, val error: String? = null)

@Serializable
data class ResetPinRequest(val userId: String)

@Serializable
data class SimpleOk(val ok: Boolean = true, val error: String? = null)

@Serializable
data class StaffResponse(val ok: Boolean = true, val staff: List<Teacher> = emptyList())

@Serializable
data class ClassProgressResponse(val ok: Boolean = true, val students: List<ProgressStudent> = emptyList())

/** A student's login; the PIN is shown once, right after it is made. */
@Serializable
data class StudentCred(val userId: String = "", val name: String = "", val username: String = "", val pin: String = "")

@Serializable
data class RosterStudent(val userId: String = "", val name: String = "", val username: String = "")

/**
 * The counts and items fields have defaults, so a student with no recorded work still decodes.
 */
@Serializable
data class ProgressStudent(
    val userId: String = "",
    val name: String = "",
    val username: String = "",
    val counts: ProgressCounts = ProgressCounts(),
    val items: List<ProgressItem> = emptyList(),
)
