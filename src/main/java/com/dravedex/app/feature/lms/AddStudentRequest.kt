package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

/**
 * Request body for enrolling an individual learner into a class.
 * `parentalConsentConfirmed` defaults to false and is only encoded when set.
 */
@Serializable
data class AddStudentRequest(
    val name: String,
    val classId: String,
    val parentalConsentConfirmed: Boolean = false,
)
