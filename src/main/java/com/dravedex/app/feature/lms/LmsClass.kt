package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

/**
 * A class in the LMS, with its owner and student count.
 */
@Serializable
data class LmsClass(
    val classId: String = "",
    val name: String = "",
    val grade: String? = null,
    val ownerId: String? = null,
    val ownerName: String? = null,
    val students: Int = 0,
)
