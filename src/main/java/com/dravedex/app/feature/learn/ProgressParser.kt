/*
 * Turns a JSON response into progress items: the root must be an object holding a progress array,
 * or the whole result is null; entries that are not objects or lack kind or refId are dropped.
 */
package com.dravedex.app.feature.learn

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

object ProgressParser {
    fun parse(el: JsonElement): List<ProgressItem>? {
        val obj = el as? JsonObject ?: return null
        val arr = obj["progress"] as? JsonArray ?: return null
        return arr.mapNotNull { item ->
            val o = item as? JsonObject ?: return@mapNotNull null
            val kind = o.parseString("kind") ?: return@mapNotNull null
            val refId = o.parseString("refId") ?: return@mapNotNull null
            // A missing title falls back to refId and a missing status to attempted; score and
            // total stay null unless they are integer primitives.
            ProgressItem(
                kind = kind,
                refId = refId,
                title = o.parseString("title") ?: refId,
                status = o.parseString("status") ?: "attempted",
                score = (o["score"] as? JsonPrimitive)?.intOrNull,
                total = (o["total"] as? JsonPrimitive)?.intOrNull,
                updatedAt = o.parseString("updatedAt"),
            )
        }
    }

    /**
     * Null when the key is absent, holds an object or array, or holds JSON null.
     */
    private fun JsonObject.parseString(key: String): String? =
        (this[key] as? JsonPrimitive)?.contentOrNull
}
