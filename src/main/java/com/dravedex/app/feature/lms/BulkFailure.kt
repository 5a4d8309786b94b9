/*
 * Name and error text for one failed entry; absent fields decode as empty strings.
 */
package com.dravedex.app.feature.lms

import kotlinx.serialization.Serializable

@Serializable
data class BulkFailure(
    val name: String = "",
    val error: String = "",
)
