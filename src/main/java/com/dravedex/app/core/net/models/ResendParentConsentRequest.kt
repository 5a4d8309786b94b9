/*
 * Serializable body with one email string that has no default, so decoding requires it.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable data class ResendParentConsentRequest(val email: String)
