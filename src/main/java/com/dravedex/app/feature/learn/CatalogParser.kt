/*
 * Turns catalog sources written as JavaScript into typed learn and Coderland catalogs.
 * extractObjectText strips comments and isolates the first balanced object literal, parseObject
 * reads that text as JSON, and the two catalog parsers walk the resulting tree. Malformed entries
 * are dropped rather than failing the whole parse, and absent string fields become empty strings.
 * The object holds no mutable state.
 */
package com.dravedex.app.feature.learn

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Pure parse logic for the learn and Coderland catalogs, which are stored as
 * JavaScript sources holding an object literal. */
object CatalogParser {

    /**
     * Lenient mode relaxes strict JSON rules, since the object text is cut from JavaScript rather
     * than produced by a JSON writer.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Isolate the first `{...}` object in [js] with a string/comment-aware
     * brace scan. Throws on no-object / unbalanced. */
    fun extractObjectText(js: String): String {
        // First strip comments (string-aware) so a brace inside a comment
        // ("// recommended path } ...") can't unbalance the scan below.
        val cleaned = buildString(js.length) {
            // quote holds the delimiter of the open string, so comment markers inside strings are
            // copied unchanged.
            var i = 0
            val n = js.length
            var quote: Char? = null
            while (i < n) {
                val c = js[i]
                when {
                    quote != null -> {
                        append(c)
                        when {
                            // An escape is copied as a pair, so an escaped quote cannot end the
                            // string early.
                            c == '\\' && i + 1 < n -> {
                                append(js[i + 1]); i += 2
                            }
                            c == quote -> { quote = null; i++ }
                            else -> i++
                        }
                    }
                    c == '"' || c == '\'' -> { quote = c; append(c); i++ }
                    // A block comment becomes one space so the tokens on either side do not merge;
                    // an unclosed one swallows the rest of the input.
                    c == '/' && i + 1 < n && js[i + 1] == '*' -> {
                        val end = js.indexOf("*/", i + 2)
                        i = if (end < 0) n else end + 2
                        append(' ')
                    }
                    // The newline itself is left for the else branch, so line structure survives.
                    c == '/' && i + 1 < n && js[i + 1] == '/' -> {
                        while (i < n && js[i] != '\n') i++
                    }
                    else -> { append(c); i++ }
                }
            }
        }
        // For "return {a:{b:1}}" the scan starts at index 7; depth goes 1, 2, 1, 0 and the whole
        // literal is returned.
        val start = cleaned.indexOf('{')
        require(start >= 0) { "No object found" }
        var depth = 0
        var quote: Char? = null
        var i = start
        while (i < cleaned.length) {
            val c = cleaned[i]
            when {
                quote != null -> when (c) {
                    '\\' -> i++ // skip the escaped character (loop adds the next i)
                    quote -> quote = null
                    else -> {}
                }
                c == '"' || c == '\'' -> quote = c
                c == '{' -> depth++
                c == '}' -> { depth--; if (depth == 0) return cleaned.substring(start, i + 1) }
                else -> {}
            }
            i++
        }
        // Reached when the text ends before depth returns to zero.
        throw IllegalArgumentException("Unbalanced braces")
    }

    /** Parse the leading object expression (e.g. `return {...}`) into a JsonObject. */
    fun parseObject(js: String): JsonObject =
        json.parseToJsonElement(extractObjectText(js)).jsonObject

    private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()

    /**
     * Absent keys and JSON null both give ""; a nested object or array here makes jsonPrimitive
     * throw.
     */
    private fun JsonObject.str(key: String): String =
        this[key]?.jsonPrimitive?.contentOrNull ?: ""

    /** `"Band 5"` → `5` (first number found). */
    fun gradeFromLabel(label: String): Int? =
        Regex("(\\d{1,2})").find(label)?.value?.toIntOrNull()

    /**
     * Bands that are not objects, or whose grade cannot be read, are skipped; the rest are sorted
     * ascending by grade, keeping source order for equal grades.
     */
    fun parseLearnCatalog(js: String): LearnCatalog {
        val root = parseObject(js)
        val bands = ((root["bands"] as? JsonArray) ?: JsonArray(emptyList())).mapNotNull { el ->
            val o = el as? JsonObject ?: return@mapNotNull null
            val gradeLabel = o.str("gradeLabel")
            // gradeLabel is tried first, then band; "Band 12" gives 12.
            val grade = gradeFromLabel(gradeLabel)
                ?: gradeFromLabel(o.str("band")) ?: return@mapNotNull null
            CatalogBand(
                grade = grade,
                band = o.str("band"),
                tag = o.str("tag"),
                icon = o.str("icon"),
                colorHex = o.str("color"),
                gradeLabel = gradeLabel,
                focus = o.str("focus"),
                weeks = (o["weeks"] as? JsonArray).orEmpty().mapNotNull { w ->
                    val wo = w as? JsonObject ?: return@mapNotNull null
                    // Weeks need an integer "w"; url stays null when absent, unlike the other week
                    // fields, which default to "".
                    val weekNum = wo["w"]?.jsonPrimitive?.intOrNull ?: return@mapNotNull null
                    CatalogWeek(
                        w = weekNum,
                        topic = wo.str("topic"),
                        objective = wo.str("objective"),
                        unit = wo.str("unit"),
                        url = wo["url"]?.jsonPrimitive?.contentOrNull,
                    )
                },
            )
        }.sortedBy { it.grade }
        return LearnCatalog(bands)
    }

    /**
     * Builds a map from grade to chapter list, one entry per top-level key that contains digits.
     */
    fun parseCoderlandCatalog(js: String): CoderlandCatalog {
        val root = parseObject(js)
        val map = buildMap {
            for ((k, v) in root) {
                // The first digit run of the key is the grade, so "grade03" gives 3; keys with no
                // digits are skipped.
                val grade = Regex("(\\d+)").find(k)?.value?.toIntOrNull() ?: continue
                val chapters = (v as? JsonArray).orEmpty().mapNotNull { el ->
                    val c = el as? JsonObject ?: return@mapNotNull null
                    // A chapter needs a non-empty slug; for grade 3 and slug "loops" with no path,
                    // the path becomes "g03/loops/".
                    val slug = c.str("slug")
                    if (slug.isEmpty()) return@mapNotNull null
                    // str() returns an empty string for an absent "title"/"path",
                    // so blank values fall back to the slug and the grade folder.
                    CatalogChapter(
                        slug = slug,
                        title = c.str("title").ifEmpty { slug },
                        path = c.str("path").ifEmpty {
                            "g${"%02d".format(grade)}/$slug/"
                        },
                    )
                }
                // If two keys yield the same grade, the later put replaces the earlier list.
                put(grade, chapters)
            }
        }
        return CoderlandCatalog(map)
    }
}
