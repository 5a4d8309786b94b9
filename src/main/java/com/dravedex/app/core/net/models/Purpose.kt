/*
 * Serializable purpose entry; JSON lacking optional fields decodes as not required with empty
 * text.
 */
package com.dravedex.app.core.net.models

import kotlinx.serialization.Serializable

@Serializable data class Purpose(val key: String, val required: Boolean = false, val label: String = "", val description: String = "")
