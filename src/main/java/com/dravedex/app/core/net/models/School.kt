/*
 * Serializable school record; each of its four string fields defaults to empty when absent.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable data class School(val schoolId: String = "", val name: String = "", val code: String = "", val slug: String = "")
