/*
 * Turns per-grade project catalogs and a student's completed items into a JSON studio response of
 * grade bands. Each catalog becomes a band with unlocked project cards, the three closest locked
 * projects with hints, and progress counts. Unlock rules are objects with an "all" list, an "any"
 * list and an optional "min", and every id is normalized before comparison. previewResponse marks
 * every rule id as done and reuses studentResponse, then reshapes its bands.
 */
package com.dravedex.app.debug

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Builds the studio responses (project bands, unlock hints) from the project catalogs.
 *
 * `items`: list of (refId, completedAtEpochMs). Pass epoch 0 if unknown.
 *   - refIds containing '/' are CoderLand chapters, all others are lessons.
 */
object DemoStudio {

    /**
     * Milliseconds in one day (86,400,000), used for the seven-day "new" window.
     */
    private const val DAY = 24 * 3600_000L

    /**
     * One completed item; atMs of 0 means the completion time is unknown, and such items are never
     * treated as recent.
     */
    data class Done(val refId: String, val atMs: Long)

    /**
     * Trims the id and gives chapter ids a trailing slash, so " 3/loops " and "3/loops/" both
     * become "3/loops/" while lesson ids stay trimmed but otherwise unchanged.
     */
    fun norm(id: String): String {
        val s = id.trim()
        return if (s.contains('/') && !s.endsWith('/')) "$s/" else s
    }

    /**
     * Normalized ids from the rule's "all" list, or empty when the rule or the list is absent.
     */
    private fun ruleAll(r: JsonObject?): List<String> =
        r?.get("all")?.let { it.jsonArray.map { e -> norm(e.jsonPrimitive.content) } }
            ?: emptyList()

    private fun ruleAny(r: JsonObject?): List<String> =
        r?.get("any")?.let { it.jsonArray.map { e -> norm(e.jsonPrimitive.content) } }
            ?: emptyList()

    /**
     * How many "any" ids must be done: a missing min counts as 1, then the value is clamped to
     * 1..anyLen, so min 0 gives 1 and min 5 with three ids gives 3.
     */
    private fun ruleMin(r: JsonObject?, anyLen: Int): Int {
        if (anyLen == 0) return 0
        val m = r?.get("min")?.jsonPrimitive?.intOrNull ?: 1
        return minOf(maxOf(m, 1), anyLen)
    }

    /**
     * A null rule or a rule with both lists empty unlocks immediately.
     */
    fun isUnlocked(r: JsonObject?, done: Set<String>): Boolean {
        if (ruleAll(r).any { it !in done }) return false
        val any = ruleAny(r)
        if (any.isNotEmpty()) {
            val got = any.count { it in done }
            if (got < ruleMin(r, any.size)) return false
        }
        return true
    }

    /**
     * Lists the ids still needed: every undone "all" id, then only as many undone "any" ids as the
     * shortfall, in rule order. With any [a,b,c], min 2 and done {a}, need is 1 and the result is
     * [b].
     */
    fun missingItems(r: JsonObject?, done: Set<String>): List<String> {
        val all = ruleAll(r)
        val any = ruleAny(r)
        val missing = all.filter { it !in done }.toMutableList()
        if (any.isNotEmpty()) {
            val got = any.count { it in done }
            val need = ruleMin(r, any.size) - got
            if (need > 0) missing += any.filter { it !in done }.take(need)
        }
        return missing
    }

    /**
     * A slash marks a CoderLand chapter, matching norm.
     */
    private fun kindOf(ref: String) = if (ref.contains('/')) "coderland" else "lesson"

    /**
     * Builds a readable label, preferring a title from the titles map, either given directly or
     * under "title".
     */
    private fun label(ref: String, titles: JsonObject): String {
        val t: String? = titles[ref]?.let {
            when (it) {
                is JsonPrimitive -> it.contentOrNull
                is JsonObject -> it["title"]?.jsonPrimitive?.contentOrNull
                else -> null
            }
        } ?: (titles[ref.trimEnd(*charArrayOf())] as? JsonPrimitive)?.contentOrNull
        if (t != null) return (if (kindOf(ref) == "coderland") "CoderLand: " else "Lesson: ") + t
        if (kindOf(ref) == "coderland") {
            // With no title, a chapter is named from its last path segment with dashes turned into
            // spaces and the first letter capitalized.
            val name = ref.trimEnd(*charArrayOf()).substringAfterLast('/').replace('-', ' ').replaceFirstChar { it.uppercase() }
            return "CoderLand: $name"
        }
        val m = Regex("").find(ref)
        return "Lesson: " + if (m != null) "" + m.groupValues[2].toInt() + " (Grade " + m.groupValues[1].toInt() + ")" else ref
    }

    /**
     * Picks the hint wording from the rule's shape and the number of missing ids.
     */
    private fun hintFor(p: JsonObject, done: Set<String>, titles: JsonObject): String {
        val r = p["unlock"] as? JsonObject
        val missing = missingItems(r, done)
        val emoji = p[""]?.jsonPrimitive?.contentOrNull.orEmpty()
        val tag = (if (emoji.isNotEmpty()) "$emoji " else "") + (p["name"]?.jsonPrimitive?.contentOrNull ?: "")
        if (missing.isEmpty()) return "Unlocked! $tag is ready to build!"
        // A rule with only an "any" list lets the student choose, so naming specific items would
        // mislead; with two or more missing it reports only a count and whether they are lessons,
        // chapters or both.
        val pickOne = ruleAll(r).isEmpty() && ruleAny(r).isNotEmpty()
        if (pickOne && missing.size > 1) {
            val kinds = missing.map { kindOf(it) }.distinct()
            val what = if (kinds.size > 1) "lessons or chapters"
            else if (kinds[0] == "coderland") "CoderLand chapters" else "lessons"
            return "Finish ${missing.size} more $what to unlock $tag!"
        }
        // One or two missing items are named using label and joined with "and"; more than two give
        // just a count.
        if (missing.size <= 2) {
            val names = missing.joinToString(" and ") { label(it, titles) }
            return "Finish $names to unlock $tag!"
        }
        return "Finish ${missing.size} more things to unlock $tag!"
    }

    /**
     * Copies the listed display fields that exist, and always writes remixes and options, falling
     * back to empty arrays.
     */
    private fun card(p: JsonObject, isNew: Boolean): JsonObject = buildJsonObject {
        for (k in listOf("", "", "name", "brief", "kidPitch")) p[k]?.let { put(k, it) }
        put("remixes", p["remixes"] ?: JsonArray(emptyList()))
        put("options", p["options"] ?: JsonArray(emptyList()))
        for (k in listOf("kind", "concept", "difficulty", "input")) p[k]?.let { put(k, it) }
        put("isNew", isNew)
    }

    private fun bandId(g: Int) = "".format(g)

    /**
     * Accepts grades written as decimals; "3.0" and 3.7 both give 3.
     */
    private fun asInt(p: JsonPrimitive): Int = p.intOrNull ?: p.content.toDouble().toInt()

    /**
     * catalogs: map grade -> catalog JSON. titles: ref id -> title, used in unlock hints.
     * now: current epochMs; projects unlocked by items completed within the last 7 days are marked new.
     */
    fun studentResponse(
        grade: Int,
        items: List<Done>,
        catalogs: Map<Int, JsonObject>,
        titles: JsonObject,
        now: Long,
        configured: Boolean = true,
        dailyLimit: Int = 40,
    ): JsonObject {
        // Ids are normalized so they match the normalized ids in the rules.
        val done = items.map { norm(it.refId) }.toSet()

        // Keeps the latest completion time for each id, so duplicate items collapse to their
        // newest entry.
        val doneAtById = HashMap<String, Long>()
        for (c in items) {
            val id = norm(c.refId)
            if ((doneAtById[id] ?: 0L) < c.atMs) doneAtById[id] = c.atMs
        }
        // Completions at or after this moment, seven days before now, count as recent.
        val cutoff = now - 7 * DAY

        // Keeps catalogs up to the student's grade and puts the own grade first, then lower grades
        // descending; for grade 3 with catalogs 1 to 4 the order is 3, 2, 1.
        val cats = catalogs.values
            .filter { asInt(it["grade"]!!.jsonPrimitive) <= grade }
            .sortedWith { a, b ->
                val ga = asInt(a["grade"]!!.jsonPrimitive); val gb = asInt(b["grade"]!!.jsonPrimitive)
                when {
                    ga == grade -> -1
                    gb == grade -> 1
                    else -> gb - ga
                }
            }

        val bands = cats.map { cat ->
            val g = asInt(cat["grade"]!!.jsonPrimitive)
            val isBonus = g != grade
            val projects = mutableListOf<JsonElement>()
            val newProjects = mutableListOf<String>()
            val locked = mutableListOf<LockedProject>()
            val catProjects = cat["projects"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
            // The index keeps catalog order as the final tie-breaker when locked projects are
            // ranked.
            for ((idx, p) in catProjects.withIndex()) {
                val r = p["unlock"] as? JsonObject
                if (isUnlocked(r, done)) {
                    var latest = 0L
                    // A project is new only if the newest completion among its rule ids lies
                    // within the window; projects without rule ids never count as new.
                    for (id in ruleAll(r) + ruleAny(r)) {
                        val t = doneAtById[id] ?: 0L
                        if (t > latest) latest = t
                    }
                    val isNew = latest > 0 && latest >= cutoff
                    if (isNew) newProjects += p[""]!!.jsonPrimitive.content
                    projects += card(p, isNew)
                } else {
                    locked += LockedProject(p, idx, missingItems(r, done).size)
                }
            }
            // Ranks locked projects by fewest missing items, then lower difficulty (absent counts
            // as 0), then catalog position; nextUp shows the first three.
            locked.sortWith(compareBy({ it.missing }, { it.p["difficulty"]?.jsonPrimitive?.intOrNull ?: 0 }, { it.idx }))
            val title = cat["title"]?.jsonPrimitive?.contentOrNull ?: "Grade $g"
            buildJsonObject {
                put("", bandId(g))
                put("grade", g)
                put("title", if (isBonus) "Bonus: $title" else title)
                put("blurb", cat["blurb"]?.jsonPrimitive?.contentOrNull ?: "")
                put("isBonus", isBonus)
                put("projects", JsonArray(projects))
                put("newProjects", JsonArray(newProjects.map { JsonPrimitive(it) }))
                put("nextUp", JsonArray(
                    locked.take(3).map { l ->
                        buildJsonObject {
                            for (k in listOf("", "", "name", "kind", "concept", "difficulty")) {
                                l.p[k]?.let { put(k, it) }
                            }
                            put("missing", l.missing)
                            put("hint", hintFor(l.p, done, titles))
                        }
                    }
                ))
                // lockedCount includes every locked project, not just the three shown.
                put("lockedCount", locked.size)
                put("progress", buildJsonObject {
                    put("unlocked", projects.size); put("total", catProjects.size)
                })
            }
        }

        // Suggests the student's own band, or the first band when none has that grade.
        val own = bands.firstOrNull { asInt(it["grade"]!!.jsonPrimitive) == grade } ?: bands.firstOrNull()
        return buildJsonObject {
            put("", true)
            put("grade", grade)
            put("configured", configured)
            put("dailyLimit", dailyLimit)
            put("provider", "gemini")
            put("suggestedBand", own?.get("") ?: JsonNull)
            put("bands", JsonArray(bands))
        }
    }

    /**
     * A locked project with its catalog index and missing-item count, used only for ranking.
     */
    private data class LockedProject(val p: JsonObject, val idx: Int, val missing: Int)

    /** Everything pre-unlocked. */
    fun previewResponse(
        catalogs: Map<Int, JsonObject>,
        titles: JsonObject,
        now: Long,
        configured: Boolean = true,
        dailyLimit: Int = 40,
    ): JsonObject {
        /**
         * Every rule id in every catalog is recorded as done with time 0, so all projects unlock
         * and none is marked new.
         */
        val all = mutableListOf<Done>()
        for (cat in catalogs.values) {
            for (p in cat["projects"]?.jsonArray?.map { it.jsonObject } ?: continue) {
                val r = p["unlock"] as? JsonObject
                for (id in ruleAll(r) + ruleAny(r)) all += Done(id, 0)
            }
        }
        /**
         * Grade 12 keeps every catalog graded 12 or lower; catalogs above 12 are dropped by
         * studentResponse's filter.
         */
        val r = studentResponse(12, all, catalogs, titles, now, configured, dailyLimit)
        /**
         * Re-sorts bands by ascending grade and restores the catalog title, which removes the
         * "Bonus: " prefix; every band is then flagged as non-bonus preview.
         */
        val bands = r["bands"]!!.jsonArray
            .map { it.jsonObject }
            .sortedBy { asInt(it["grade"]!!.jsonPrimitive) }
            .map { b ->
                val cat = catalogs[asInt(b["grade"]!!.jsonPrimitive)]
                val t = cat?.get("title")?.jsonPrimitive?.contentOrNull ?: b["title"]!!.jsonPrimitive.content
                JsonObject(b + mapOf("title" to JsonPrimitive(t), "isBonus" to JsonPrimitive(false), "preview" to JsonPrimitive(true)))
            }
        /**
         * Overrides the student fields: grade 0, the preview flag, the reshaped bands, and the
         * lowest-grade band as the suggested one.
         */
        return JsonObject(r + mapOf(
            "grade" to JsonPrimitive(0),
            "preview" to JsonPrimitive(true),
            "bands" to JsonArray(bands),
            "suggestedBand" to (bands.firstOrNull()?.get("") ?: JsonNull),
        ))
    }
}
