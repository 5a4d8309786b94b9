/*
 * Decodable bulk-add result listing created student credentials and failed entries; every field
 * has a default, so absent keys still deserialize.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class BulkAddResponse(
    val ok: Boolean = true,
    val created: List<StudentCred> = emptyList(),
    val failed: List<BulkFailure> = emptyList(),
    val count: Int = 0,
    val error: String? = null,
)
