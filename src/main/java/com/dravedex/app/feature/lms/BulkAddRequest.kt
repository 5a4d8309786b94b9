/*
 * When decoding, bulk and classId are required, while parentalConsentConfirmed may be omitted and
 * then reads false.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class BulkAddRequest(
    val bulk: List<String>,
    val classId: String,
    val parentalConsentConfirmed: Boolean = false,
)
