package com.dravedex.app.feature.lms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * School overview: class, student and teacher counts plus the
 * school's code, slug and name. Every field defaults when absent.
 */
@Serializable
data class Overview(
    @SerialName("classes") val classes: Int = 0,
    @SerialName("students") val students: Int = 0,
    @SerialName("teachers") val teachers: Int = 0,
    @SerialName("code") val code: String = "",
    @SerialName("slug") val slug: String = "",
    @SerialName("name") val name: String = ""
)
