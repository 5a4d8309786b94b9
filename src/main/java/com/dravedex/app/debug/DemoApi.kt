/*
 * Serves canned JSON answers for an offline mode. respond normalises the request path, returns a
 * simulated error for non-auth paths when ctx.state asks for one, parses the body once, then
 * dispatches on the path to private builders that each return a JsonObject, which ok or err wraps
 * in a DemoResponse. The builders read the DemoContext (role, state, contest, now, assets) and
 * fixed tables in this object such as TEACHERS, CLASSES, PROBS and BOARD. Roster names, user ids
 * and usernames are all derived from integer seeds, so class lists, class progress and student
 * lookups agree with each other. Shared mutable state is limited to usedBuilds, which persists
 * across calls, and all JSON is assembled through obj and toJson.
 */
package com.dravedex.app.debug

import com.dravedex.app.core.net.appJson
import com.dravedex.app.feature.learn.CatalogParser
import com.dravedex.app.feature.learn.CoderlandCatalog
import com.dravedex.app.feature.learn.LearnCatalog
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Offline stand-in for the app's API: answers each endpoint path with canned JSON
 * built from fixed demo data and the bundled catalogs.
 */
object DemoApi {

    /**
     * Counts AI builds across every call to buildProject, including the studio/result path, and
     * starts at 3, so the first build reports used = 4. AtomicInteger keeps concurrent requests
     * from losing increments, and nothing in this object resets it.
     */
    val usedBuilds = AtomicInteger(3)

    /**
     * Returns one canned response per request. It declares InterruptedException because the
     * studio/build branch can sleep on the calling thread for DemoMode.buildDelayMs, so a call may
     * block for that long.
     */
    @Throws(InterruptedException::class)
    fun respond(req: DemoRequest, ctx: DemoContext): DemoResponse {
        // Slashes are trimmed and the path is lowercased, so "/Auth/Me/" and "auth/me" reach the
        // same branch. Query keys are not normalised, which is why the classId lookups below try
        // both "classId" and "classid".
        val path = req.path.trim('/').lowercase()

        // Simulated failures for every path outside auth/.
        if (path.startsWith("auth/").not()) {
            // When state is "error" or "expired", every path outside auth/ returns 500 or 401
            // before the body is parsed. This includes chat, grievance and billing/status, while
            // login and the other auth/ paths keep answering normally.
            when (ctx.state) {
                "error" -> return err(500, "Server error. Please try again.")
                "expired" -> return err(401, "Please log in.")
                else -> {}
            }
        }

        // Parsed once for all branches. It is null for a missing, blank or malformed body and for
        // JSON that is not an object, so each branch reads it through b?. and falls back to a
        // default.
        val b = body(req)
        // Any path not listed here falls through to the final 404 "Not found".
        return when (path) {
            "auth/me" -> ok(me(ctx))
            "auth/consent" -> if (req.method == "POST") {
                // Non-primitive elements and JSON nulls are dropped, and numbers come through as
                // their text. A missing or non-array "purposes" field defaults to just "account".
                // An empty array gives an empty list, which then passes the check on the next
                // line.
                val want = (b?.get("purposes") as? JsonArray)
                    ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: listOf("account")
                // A trial user asking for any purpose not already granted gets a 403. For example,
                // in state "noai" a request for ["ai"] is refused because only account and
                // leaderboard are granted, while ["account"] succeeds. Every other role always
                // gets ok, with granted echoing the request.
                if (ctx.role == "trial" && want.any { it !in consentGranted(ctx) }) {
                    // The response is built directly rather than through err because the payload
                    // also carries needsParent = true.
                    DemoResponse(403, obj("ok" to false, "needsParent" to true,
                        "error" to "A parent or guardian needs to switch this on. Use \"Ask my parent\" and we will email them.").toString())
                } else ok(obj("ok" to true, "granted" to want))
            } else ok(consent(ctx))
            "auth/request-parent-consent" -> ok(obj("ok" to true, "parentEmail" to "m***n@family.example"))
            "auth/logout" -> ok(obj("ok" to true))

            "lms/overview" -> ok(overview())
            "lms/staff" -> when (req.method) {
                "POST" -> ok(obj("ok" to true, "teacher" to obj(
                    "userId" to "usr_t09d1e3f5a7b92c48",
                    "name" to (b?.field("name") ?: "New Teacher"),
                    "email" to (b?.field("email") ?: ""),
                )))
                "DELETE" -> ok(obj("ok" to true))
                else -> ok(obj("ok" to true, "staff" to if (ctx.state == "empty") emptyList() else TEACHERS.map {
                    // Each TEACHERS triple maps to a staff row: first is the id, second the name,
                    // third the email.
                    obj("userId" to it.first, "name" to it.second, "email" to it.third)
                }))
            }
            "lms/classes" -> if (req.method == "POST") ok(obj("ok" to true, "class" to obj(
                "classId" to "cls_e5f60718293a4b5c",
                "name" to (b?.field("name") ?: "New class"),
                "grade" to (b?.field("grade") ?: ""),
                "ownerId" to TEACHERS[0].first, "ownerName" to TEACHERS[0].second,
                "students" to 0,
            ))) else ok(obj("ok" to true, "classes" to if (ctx.state == "empty") emptyList() else classesFor(ctx.role).map { classJson(it) }))
            "lms/students" -> when (req.method) {
                "DELETE" -> ok(obj("ok" to true))
                "GET" -> {
                    // An unknown or missing classId matches no class in CLASSES. That gives an ok
                    // response with an empty students list, not a 404.
                    val classId = req.query["classId"] ?: req.query["classid"]
                    // The roster is regenerated from the class seed on each request, so names and
                    // ids match the ones classProgress reports for the same class.
                    ok(obj("ok" to true, "students" to (CLASSES.firstOrNull { it.id == classId }
                        ?.let { if (ctx.state == "empty") emptyList() else roster(it).map { r -> obj("userId" to r.userId, "name" to r.name, "username" to r.username) } }
                        ?: emptyList<JsonObject>())))
                }
                else -> {
                    // Any method other than GET and DELETE lands here. Three body shapes are
                    // checked in order: a "bulk" array of names, then action = "reset", then a
                    // single create.
                    val bulk = b?.get("bulk") as? JsonArray
                    if (bulk != null) {
                        // Blank and non-string names are dropped before indexing, so seeds and
                        // pins follow the kept names only. The credential seed is index + 100.
                        // Pins go 1234, 2351, 3468 and so on; at i = 8 the sum 10170 wraps to 170,
                        // and %04d pads it to "0170".
                        val created = bulk.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.filter { it.isNotBlank() }
                            .mapIndexed { i, n -> cred(n, i + 100, pin = "%04d".format((1234 + i * 1117) % 10000)) }
                        // "failed" is always empty here, and "count" always equals the number of
                        // credentials created.
                        ok(obj("ok" to true, "created" to created, "failed" to emptyList<JsonObject>(), "count" to created.size))
                    } else if (b?.field("action") == "reset") {
                        // findStudent rebuilds every class roster. A missing or unknown userId
                        // gives null, and the reply then falls back to a fixed name, seed 7 and
                        // pin 7305.
                        val s = findStudent(b.field("userId") ?: "")
                        ok(obj("ok" to true, "student" to cred(s?.name ?: "Vihaan Reddy", s?.seed ?: 7, pin = "7305")))
                    } else ok(obj("ok" to true, "student" to cred(b?.field("name") ?: "New Student", 88, pin = "4821")))
                }
            }
            "lms/progress" -> ok(
                if (req.query["classid"] == null && req.query["classId"] == null) selfProgress(ctx)
                else classProgress(ctx, req.query["classId"] ?: req.query["classid"]!!)
            )

            "studio/projects" -> ok(JsonObject(studio(ctx) + ("aiConsent" to JsonPrimitive(aiOff(ctx).not()))))
            "studio/result" -> ok(buildProject("", ctx))
            "studio/build" -> {
                // An AI-off account is refused before the delay and before buildProject runs, so a
                // refused build does not advance usedBuilds.
                if (aiOff(ctx)) DemoResponse(403, obj("ok" to false, "aiConsent" to false,
                    "error" to "AI features are switched off for your account. You (or your parent) can switch them on in Privacy & data at /account/.").toString())
                else {
                    // This sleeps on the caller's thread and only when the configured delay is
                    // positive. An interrupt during the sleep propagates out of respond.
                    if (DemoMode.buildDelayMs > 0) Thread.sleep(DemoMode.buildDelayMs)
                    // A missing prompt becomes an empty string, which takes the default tap-game
                    // branch with an empty idea line.
                    ok(buildProject(b?.field("prompt") ?: "", ctx))
                }
            }

            "battles/list" -> ok(battleList(ctx))
            "battles/today" -> ok(battleToday(ctx))
            "battles/me" -> ok(battleMe(ctx))
            "battles/leaderboard" -> ok(
                leaderboard(ctx, req.query["scope"].let { if (it == "all") "all" else "today" })
                    .let { JsonObject(it + ("boardKind" to JsonPrimitive(if (req.query["board"] == "national") "national" else "school"))) }
            )

            "chat" -> if (aiOff(ctx)) DemoResponse(403, obj(
                "error" to "AI help is switched off for your account. You can change this in Privacy & data (/account/).",
                "aiConsent" to false).toString())
                else ok(chatReply(b?.field("prompt") ?: ""))

            "grievance" -> ok(obj("ok" to true, "ticketId" to "DSR-${LocalDate.now(IST).toString().replace("-", "")}-K7Q2ZP"))
            "auth/export-my-data" -> ok(obj(
                "exportedAt" to isoMs(ctx.now), "noticeVersion" to "1.1",
                "dataFiduciary" to "Acme Tutoring Company (CIN X00000XX0000XXX000000)",
                "account" to (profile(ctx)["profile"] ?: obj()),
                "progress" to emptyList<JsonObject>(), "consent" to emptyList<JsonObject>(),
            ))
            "auth/change-password" -> ok(obj("ok" to true))
            "auth/profile" -> if (req.method == "POST") ok(obj("ok" to true)) else ok(profile(ctx))
            "auth/delete-account" -> when (ctx.role) {
                "principal" -> err(409, "A principal account closes the whole school. Please write to grievance@support.example and we will help you close it properly.")
                "student" -> DemoResponse(409, obj("ok" to false, "schoolManaged" to true,
                    "error" to "Your school manages your account. Ask your teacher or principal to delete it, or raise an erasure request at /grievance/.").toString())
                else -> if (b?.field("password") != "demo-pass") err(401, "Password is incorrect.")
                    else ok(obj("ok" to true, "erased" to JsonObject(mapOf("csUsers" to JsonPrimitive(1)))))
            }
            "auth/signup-student-otp" -> ok(obj("ok" to true, "sent" to true, "email" to (b?.field("email") ?: "kabir.menon@family.example"), "minor" to (b?.field("parentEmail").isNullOrBlank().not())))
            "auth/signup-student" -> {
                // A blank or absent password is treated as a minor signing up, so the account
                // waits for parent consent. Otherwise a trial context is built that copies assets,
                // state, contest and now, so the response shows the trial user.
                val minorSignup = b?.field("password").isNullOrBlank()
                if (minorSignup) ok(obj("ok" to true, "pendingParentConsent" to true, "parentEmail" to "m***n@family.example",
                    "emailFailed" to false, "message" to "Almost done! We emailed your parent or guardian a link to approve your account."))
                else ok(authResponse(DemoContext("trial", ctx.assets, ctx.state, ctx.contest, ctx.now), message = "Account created! You are signed in."))
            }
            "auth/resend-parent-consent" -> ok(obj("ok" to true, "message" to "If an account is waiting for approval, we have emailed the parent or guardian again."))
            "auth/login" -> ok(authResponse(ctx))

            "billing/status" -> ok(obj("ok" to true, "billing" to obj(
                "configured" to true, "priceLabel" to "₹25,000/month",
                "status" to "active", "cancelling" to false,
                "currentEnd" to isoMs(ctx.now + 21 * DAY),
            )))

            else -> err(404, "Not found")
        }
    }

    // ------------------------------------------------------------------
    // Who you are and how you are logged in
    // ------------------------------------------------------------------

    private fun me(ctx: DemoContext): JsonObject {
        // The principal, teacher and student branches share this school object. The trial branch
        // builds its own independent school and adds a billing block.
        val school = obj("schoolId" to SCHOOL_ID, "name" to SCHOOL_NAME, "code" to SCHOOL_CODE, "slug" to SCHOOL_SLUG)
        // Any role string other than principal, teacher or trial, unknown values included, falls
        // to the student user.
        return when (ctx.role) {
            "principal" -> obj("ok" to true, "user" to obj(
                "schoolId" to SCHOOL_ID, "userId" to "usr_p01d6a8c0e2f41b53",
                "role" to "principal", "name" to "Rajesh Kulkarni", "platform" to false), "school" to school)
            "teacher" -> obj("ok" to true, "user" to obj(
                "schoolId" to SCHOOL_ID, "userId" to TEACHERS[0].first,
                "role" to "teacher", "name" to TEACHERS[0].second, "platform" to false), "school" to school)
            "trial" -> obj("ok" to true, "user" to obj(
                "schoolId" to "techwave-school", "userId" to "usr_i01e7b9d1f3a52c64",
                "role" to "student", "name" to "Kabir Menon", "platform" to false),
                "school" to obj("schoolId" to "techwave-school", "name" to "TechWave School", "code" to "", "slug" to ""),
                "billing" to obj("independent" to true, "plan" to "trial", "planExpiry" to null))
            else -> obj("ok" to true, "user" to obj(
                "schoolId" to SCHOOL_ID, "userId" to "usr_s01f8c0e2a4b63d75",
                "role" to "student", "name" to "Ananya Iyer", "platform" to false), "school" to school)
        }
    }

    // user and school from me(); a message also adds emailFailed = false
    private fun authResponse(ctx: DemoContext, message: String? = null): JsonObject {
        // Reusing me keeps login, student signup and auth/me reporting the same user and school
        // for a role.
        val me = me(ctx)
        return JsonObject(buildMap {
            put("ok", JsonPrimitive(true))
            // Every branch of me sets both user and school, so these two lookups always find a
            // value.
            put("user", me["user"]!!)
            put("school", me["school"]!!)
            // Only signup passes a message. Login responses carry neither message nor emailFailed.
            message?.let { put("message", JsonPrimitive(it)); put("emailFailed", JsonPrimitive(false)) }
        })
    }

    /**
     * Name and role are read back from me, so the profile always matches the signed-in identity.
     * For a trial account that role is "student", not "trial".
     */
    private fun profile(ctx: DemoContext): JsonObject {
        // The cast holds because me always builds user as an object.
        val u = me(ctx)["user"] as JsonObject
        val name = (u["name"] as JsonPrimitive).content
        val role = (u["role"] as JsonPrimitive).content
        // The branch uses ctx.role rather than the role read above, because trial and student both
        // report "student" there. Teacher, principal and unknown roles share the last branch; its
        // email is the first teacher's address only when the read-back role is "teacher".
        val profile = when (ctx.role) {
            "trial" -> obj(
                "name" to name, "email" to "kabir.menon@family.example",
                "username" to "", "role" to role, "grade" to "4",
                "schoolName" to "", "phone" to "", "dob" to "2016-05-14",
                "parentName" to "Meera Menon", "parentEmail" to "m***n@family.example",
                "schoolManaged" to false, "independent" to true,
            )
            "student" -> obj(
                "name" to name, "email" to "", "username" to "ananya42",
                "role" to role, "grade" to "", "schoolName" to "", "phone" to "",
                "dob" to "", "parentName" to "", "parentEmail" to "",
                "schoolManaged" to true, "independent" to false,
            )
            else -> obj(
                "name" to name,
                "email" to if (role == "teacher") TEACHERS[0].third else "rajesh.kulkarni@sunrise.example",
                "username" to "", "role" to role, "grade" to "", "schoolName" to "",
                "phone" to "", "dob" to "", "parentName" to "", "parentEmail" to "",
                "schoolManaged" to false, "independent" to false,
            )
        }
        // The profile is wrapped under "profile". auth/export-my-data reads it back from that key.
        return obj("ok" to true, "profile" to profile)
    }

    // ------------------------------------------------------------------
    // Consent and privacy
    // ------------------------------------------------------------------

    private fun consentGranted(ctx: DemoContext): List<String> =
        when {
            // State "noai" drops "ai" from the granted list. consent() reports this list, and the
            // auth/consent check compares requested purposes against it.
            ctx.state == "noai" -> listOf("account", "leaderboard")
            else -> listOf("account", "ai", "leaderboard")
        }

    /**
     * This is the same "noai" test, used to gate studio/build and chat and to set the aiConsent
     * flag in studio/projects.
     */
    private fun aiOff(ctx: DemoContext) = ctx.state == "noai"

    /**
     * Lists four purposes, with only "account" marked required. The basis follows the role: trial
     * means parent, student means school, anything else means self. The granted list comes from
     * consentGranted.
     */
    private fun consent(ctx: DemoContext): JsonObject {
        val purposes = buildJsonArray {
            addJsonObject { put("key", "account"); put("required", true)
                put("label", "Account & learning")
                put("description", "Create the account, run lessons, CoderLand and CodeBattles, and save progress.") }
            addJsonObject { put("key", "ai"); put("required", false)
                put("label", "AI features")
                put("description", "Use the CodeShaala AI builder and the Help chat. What is typed is sent to Microsoft Azure OpenAI / Google Gemini to generate an answer; emails and phone numbers are removed first.") }
            addJsonObject { put("key", "leaderboard"); put("required", false)
                put("label", "Leaderboard visibility")
                put("description", "Show first name + last initial and points on CodeBattles leaderboards (own school by default).") }
            addJsonObject { put("key", "updates"); put("required", false)
                put("label", "Product updates")
                put("description", "Occasional emails about new lessons and features. Never advertising from others.") }
        }
        // The consent record is dated nine days before ctx.now, formatted by isoMs at whole-second
        // precision.
        return obj(
            "ok" to true,
            "purposes" to purposes,
            "granted" to consentGranted(ctx),
            "minor" to (ctx.role == "trial"),
            "basis" to when (ctx.role) { "trial" -> "parent"; "student" -> "school"; else -> "self" },
            "noticeVersion" to "1.1",
            "record" to obj("principalType" to if (ctx.role == "trial") "parent" else "self",
                "grantedAt" to isoMs(ctx.now - 9 * DAY), "noticeVersion" to "1.1", "method" to "email-link"),
        )
    }

    // ------------------------------------------------------------------
    // Progress — titles come from the bundled catalogs.
    // ------------------------------------------------------------------

    /** ageDays is the fractional number of days before now */
    private data class Row(
        val kind: String,      // lesson | coderland | challenge
        val ref: String,
        val title: String,
        val status: String,    // done | attempted
        val ageDays: Double,
        val score: Int? = null,
        val total: Int? = null,
    )

    /**
     * Returns 6 for students, 4 for trials and 0 for every other role. studio uses it to choose
     * the grade for the student view.
     */
    fun gradeOf(role: String): Int = if (role == "student") 6 else if (role == "trial") 4 else 0

    /**
     * Returns null when the asset is absent. runCatching turns a parse failure into null too, so
     * titles fall back to slugs instead of failing the request.
     */
    private fun coderland(ctx: DemoContext): CoderlandCatalog? =
        ctx.assets.text("coderland-catalog.js")?.let { runCatching { CatalogParser.parseCoderlandCatalog(it) }.getOrNull() }

    /**
     * Same contract as the CoderLand loader: a missing or unparseable catalog gives null, and
     * weekTitle then falls back to "Lesson".
     */
    private fun learnCatalog(ctx: DemoContext): LearnCatalog? =
        ctx.assets.text("catalog.js")?.let { runCatching { CatalogParser.parseLearnCatalog(it) }.getOrNull() }

    /**
     * Looks up the grade's band, then the week whose w matches. With no catalog, or no such week,
     * week 3 becomes "Week 3: Lesson".
     */
    private fun weekTitle(cat: LearnCatalog?, g: Int, w: Int): String {
        val topic = cat?.band(g)?.weeks?.firstOrNull { it.w == w }?.topic ?: "Lesson"
        return "Week $w: $topic"
    }

    /**
     * With no catalog, or no chapter of that slug, the slug itself becomes the title.
     */
    private fun chapterTitle(cl: CoderlandCatalog?, g: Int, slug: String): String =
        cl?.chapters(g)?.firstOrNull { it.slug == slug }?.title ?: slug

    /** The signed-in user's own progress rows. */
    private fun selfRows(ctx: DemoContext): List<Row> {
        // Both catalogs are read and parsed on every call; nothing is cached here.
        val cat = learnCatalog(ctx)
        val cl = coderland(ctx)
        // Students get a fixed history of twelve rows. Trials get one lesson plus the first
        // grade-4 CoderLand chapter, but only when the catalog has one. All other roles get no
        // rows.
        return when (ctx.role) {
            "student" -> listOf(
                Row("lesson", "g06-w01", weekTitle(cat, 6, 1), "done", 21.0),
                Row("lesson", "g06-w02", weekTitle(cat, 6, 2), "done", 18.0),
                Row("lesson", "g06-w03", weekTitle(cat, 6, 3), "done", 14.0),
                Row("lesson", "g06-w04", weekTitle(cat, 6, 4), "done", 10.0),
                Row("lesson", "g06-w05", weekTitle(cat, 6, 5), "done", 6.0),
                Row("lesson", "g06-w06", weekTitle(cat, 6, 6), "done", 3.0),
                Row("lesson", "g06-w07", weekTitle(cat, 6, 7), "attempted", 1.0),
                Row("coderland", "g06/knowing-our-numbers/", chapterTitle(cl, 6, "knowing-our-numbers"), "done", 12.0, 5, 5),
                Row("coderland", "g06/whole-numbers/", chapterTitle(cl, 6, "whole-numbers"), "done", 2.0, 5, 5),
                Row("coderland", "g06/integers/", chapterTitle(cl, 6, "integers"), "attempted", 0.2, 2, 5),
                Row("challenge", "fizzbuzz", "FizzBuzz", "done", 9.0, 5, 5),
                Row("challenge", "sum-of-digits", "Sum of Digits", "done", 5.0, 4, 4),
            )
            "trial" -> buildList {
                // Grade 4, week 1, completed two days before now.
                add(Row("lesson", "g04-w01", weekTitle(cat, 4, 1), "done", 2.0))
                // This row is skipped when the catalog is missing or has no grade-4 chapters.
                cl?.chapters(4)?.firstOrNull()?.let {
                    add(Row("coderland", "g04/${it.slug}/", it.title, "attempted", 0.5, 1, 4))
                }
            }
            else -> emptyList()
        }
    }

    /**
     * updatedAt is now minus ageDays in milliseconds; for example, ageDays 0.2 gives 17,280,000
     * ms, which is 4.8 hours earlier. Null score and total become JsonNull and are then filtered
     * out, so lesson rows carry no score keys.
     */
    private fun Row.json(now: Long): JsonObject = obj(
        "kind" to kind, "refId" to ref, "title" to title, "status" to status,
        "score" to score, "total" to total,
        "updatedAt" to isoMs(now - (ageDays * DAY).toLong()),
    ).let { o -> JsonObject(o.filterValues { it !is JsonNull }) }

    /**
     * State "empty" returns an empty progress list without building any rows.
     */
    private fun selfProgress(ctx: DemoContext): JsonObject =
        obj("ok" to true, "progress" to if (ctx.state == "empty") emptyList()
            else selfRows(ctx).map { it.json(ctx.now) })

    /**
     * Per-student progress for one class: each student carries their `items` and a
     * `counts` summary of done items per kind.
     */
    private fun classProgress(ctx: DemoContext, classId: String): JsonObject {
        // An unknown class id gives an ok response with no students rather than an error.
        val c = CLASSES.firstOrNull { it.id == classId } ?: return obj("ok" to true, "students" to emptyList<JsonObject>())
        // This check comes after the class lookup, so state "empty" also yields an empty list for
        // a known class.
        if (ctx.state == "empty") return obj("ok" to true, "students" to emptyList<JsonObject>())
        // Each roster row gets its generated items plus per-kind counts taken from those same
        // items.
        val students = roster(c).map { r ->
            val rows = studentItems(ctx, c, r)
            // Counts only rows with status "done", so the attempted CoderLand chapter never
            // counts. The lambda runs again for the total, and "battle" is always 0.
            val done = { k: String -> rows.count { it["kind"]!!.jsonPrimitive.content == k && it["status"]!!.jsonPrimitive.content == "done" } }
            obj("userId" to r.userId, "name" to r.name, "username" to r.username,
                "counts" to obj("lesson" to done("lesson"), "coderland" to done("coderland"),
                    "battle" to 0, "challenge" to done("challenge"),
                    "total" to done("lesson") + done("coderland") + done("challenge")),
                "items" to rows)
        }
        return obj("ok" to true, "students" to students)
    }

    /** A believable slice of the course for one student, weighted by their seed so
     *  the class view has students in different places, not twelve clones. */
    private fun studentItems(ctx: DemoContext, c: DemoClass, r: RosterRow): List<JsonObject> {
        // Both catalogs are parsed again for each student in the class.
        val cat = learnCatalog(ctx); val cl = coderland(ctx)
        // A grade that is not a number falls back to 6.
        val g = c.grade.toIntOrNull() ?: 6
        // The expression evaluates as 2 + ((seed * 3) % 11). For example, seed 20 gives 60 % 11 =
        // 5, so 7 weeks.
        val weeks = 2 + r.seed * 3 % 11          // 2..12 weeks in
        // Evaluates as (seed * 2) % 5. Seed 20 gives 0 chapters; seed 21 gives 42 % 5 = 2.
        val chapters = r.seed * 2 % 5            // 0..4 chapters in
        // Seed 20 gives 2 challenges and seed 21 gives 0. The count never exceeds 2, so it always
        // indexes inside the three names below.
        val challenges = r.seed % 3              // 0..2 challenges solved
        return buildList {
            // Week 1 is the oldest. With 7 weeks and seed 20, week 1 is 7 × 1.5 + 0 = 10.5 days
            // old and week 7 is 1.5 days old.
            for (w in 1..weeks) add(Row("lesson", "g%02d-w%02d".format(g, w), weekTitle(cat, g, w), "done", (weeks - w + 1) * 1.5 + r.seed % 4))
            // A missing catalog leaves chs empty, so the student gets lesson and challenge rows
            // only.
            val chs = cl?.chapters(g).orEmpty()
            // getOrNull skips positions the catalog does not have, so a grade with fewer chapters
            // just yields fewer rows.
            for (i in 0 until chapters) chs.getOrNull(i)?.let { add(Row("coderland", "g%02d/%s/".format(g, it.slug), it.title, "done", i * 2 + 1.0 + r.seed % 3, 5, 5)) }
            // The chapter right after the completed ones shows as attempted at 2 of 5. No row is
            // added when that position does not exist.
            chs.getOrNull(chapters)?.let { add(Row("coderland", "g%02d/%s/".format(g, it.slug), it.title, "attempted", 0.3, 2, 5)) }
            val names = listOf("FizzBuzz", "Sum of Digits", "Even or Odd")
            // The ref is "ch-" plus the lowercased, hyphenated title, so "Sum of Digits" becomes
            // "ch-sum-of-digits".
            for (i in 0 until challenges) add(Row("challenge", "ch-${names[i].lowercase().replace(' ', '-')}", names[i], "done", 4.0 + i))
        }.map { it.json(ctx.now) }
    }

    // ------------------------------------------------------------------
    // CodeBattles
    // ------------------------------------------------------------------

    // (id, title, level, tags)
    private data class Prob(val id: String, val title: String, val level: Int, val tags: List<String>)

    /**
     * Order matters here. battleList locks every index from 3 on for trials, and battleWindow
     * picks its five slots by index.
     */
    private val PROBS = listOf(
        Prob("double-it", "Double It", 1, listOf("math")),
        Prob("count-vowels", "Count the Vowels", 1, listOf("strings")),
        Prob("even-or-odd", "Even or Odd", 1, listOf("conditions")),
        Prob("sum-of-digits", "Sum of Digits", 2, listOf("loops", "math")),
        Prob("fizz-buzz-lite", "Fizz Buzz Lite", 2, listOf("loops")),
        Prob("reverse-string", "Reverse a String", 2, listOf("strings")),
        Prob("palindrome-check", "Palindrome Check", 3, listOf("strings")),
        Prob("largest-of-three", "Largest of Three", 3, listOf("conditions")),
        Prob("prime-or-not", "Prime or Not", 3, listOf("loops", "math")),
        Prob("factorial", "Factorial", 4, listOf("loops", "recursion")),
        Prob("fibonacci-term", "Fibonacci Term", 4, listOf("loops")),
        Prob("anagram-pair", "Anagram Pair", 4, listOf("strings")),
        Prob("second-largest", "Second Largest", 5, listOf("lists")),
        Prob("balanced-brackets", "Balanced Brackets", 5, listOf("stack")),
        Prob("word-frequency", "Word Frequency", 5, listOf("dict", "strings")),
    )

    /**
     * Levels 1–2 map to easy and 3–5 to medium. Any other level would give null.
     */
    private val LEVEL_DIFF = mapOf(1 to "easy", 2 to "easy", 3 to "medium", 4 to "medium", 5 to "medium")

    /**
     * Returns all fifteen problems with solved and locked flags, plus the five level descriptors.
     */
    private fun battleList(ctx: DemoContext): JsonObject {
        /**
         * State "empty" returns zero problems and no levels.
         */
        if (ctx.state == "empty") return obj("ok" to true, "count" to 0, "problems" to emptyList<JsonObject>(), "levels" to emptyList<JsonObject>())
        val trial = ctx.role == "trial"
        /**
         * Only students have solved problems. Trials and staff see every problem unsolved.
         */
        val solved = if (ctx.role == "student") SOLVED else emptySet()
        val problems = PROBS.mapIndexed { i, p -> obj(
            "solved" to (p.id in solved),
            // trials see the easiest three unlocked and the rest as locked teasers
            "locked" to (trial && i >= 3),
            "id" to p.id, "title" to p.title, "level" to p.level,
            "difficulty" to LEVEL_DIFF[p.level], "points" to p.level * 100,
            "grades" to listOf(5, 6, 7, 8), "tags" to p.tags,
        ) }
        /**
         * Each of levels 1 to 5 is worth level × 100 points, which matches the per-problem points
         * above.
         */
        val levels = (1..5).map { obj("level" to it, "difficulty" to LEVEL_DIFF[it], "points" to it * 100, "label" to "Level $it") }
        /**
         * "count" is always the size of PROBS here, 15.
         */
        return obj("ok" to true, "count" to problems.size, "problems" to problems, "levels" to levels)
    }

    /**
     * These ids must match PROBS ids exactly to mark a problem solved.
     */
    private val SOLVED = setOf("double-it", "count-vowels", "even-or-odd", "sum-of-digits", "reverse-string")

    // Battles and leaderboards run on India Standard Time, not the device's timezone.
    private val IST: ZoneId = ZoneId.of("Asia/Kolkata")

    /**
     * The daily ladder. contestId is the calendar date in IST. The contest variant
     * places the one-hour window relative to now; otherwise it runs 20:00–21:00 IST,
     * and the status follows from `now` against that window.
     */
    private fun battleToday(ctx: DemoContext): JsonObject {
        // The calendar day is taken in IST from ctx.now. It becomes the contestId and anchors the
        // default 20:00 start.
        val day = LocalDate.ofInstant(Instant.ofEpochMilli(ctx.now), IST)
        // "live" starts 17 minutes ago; "ended" starts 3 hours ago, so it finished 2 hours ago;
        // "upcoming" starts in 133 minutes. Without a contest value, the window is 20:00–21:00 IST
        // that day, so at 20:30 IST the status is live.
        val start = when (ctx.contest) {
            "live" -> ctx.now - 17 * MIN
            "ended" -> ctx.now - 3 * 3600000L
            "upcoming" -> ctx.now + 133 * MIN
            else -> day.atTime(20, 0).atZone(IST).toInstant().toEpochMilli()
        }
        // Every variant runs exactly 60 minutes, which matches the durationMin reported below.
        return battleWindow(ctx, day, start, start + 60 * MIN)
    }

    private fun battleWindow(ctx: DemoContext, day: LocalDate, startMs: Long, endMs: Long): JsonObject {
        // The start is inclusive and the end exclusive: at exactly endMs the status is already
        // "ended".
        val st = when {
            ctx.now < startMs -> "upcoming"
            ctx.now >= endMs -> "ended"
            else -> "live"
        }
        // Slot n is worth level n; problem ids and titles stay hidden until the contest starts.
        val p = listOf(0, 3, 6, 9, 12)
        // Indices 0, 3, 6, 9 and 12 pick the first problem of each level in PROBS, so slot levels
        // rise 1 to 5 and line up with their points.
        val slots = p.mapIndexed { i, idx ->
            val q = PROBS[idx]
            // Before the start, id and title are null. obj keeps them as JSON nulls, because only
            // Row.json filters nulls out.
            obj(
                "slot" to i + 1,
                "level" to i + 1,
                "difficulty" to LEVEL_DIFF[i + 1],
                "points" to 100 * (i + 1),
                "id" to q.id.takeUnless { st == "upcoming" },
                "title" to q.title.takeUnless { st == "upcoming" },
            )
        }
        // Staff, and anyone before the start, get null. During the contest the first two slots
        // show solved; afterwards the first three do.
        val mySolved = when {
            ctx.role != "student" && ctx.role != "trial" -> null
            st == "upcoming" -> null
            st == "live" -> listOf(true, true, false, false, false)
            else -> listOf(true, true, true, false, false)
        }
        // startMs, endMs and serverNow are all epoch milliseconds, so the client can compare them
        // directly.
        return obj(
            "ok" to true,
            "contest" to obj(
                "contestId" to day.toString(), "status" to st,
                "startMs" to startMs, "endMs" to endMs, "serverNow" to ctx.now,
                "durationMin" to 60, "slots" to slots,
            ),
            "mySolved" to mySolved,
        )
    }

    /** One fixed board for everybody; the "today" scope halves points and caps solves at 5. */
    private fun leaderboard(ctx: DemoContext, scope: String): JsonObject {
        // contestId is the IST date, and it is reported only for the "today" scope.
        val day = LocalDate.ofInstant(Instant.ofEpochMilli(ctx.now), IST).toString()
        if (ctx.state == "empty") return obj("ok" to true, "scope" to scope,
            "contestId" to if (scope == "today") day else null, "count" to 0,
            "board" to emptyList<JsonObject>(), "youRank" to null)
        // Staff have no row of their own on the board.
        val me = when (ctx.role) { "trial" -> "Kabir M."; "student" -> "Ananya I."; else -> null }
        // The today scope halves points by integer division, so 1500 becomes 750 and 300 becomes
        // 150, and caps solves at 5, so 6 becomes 5.
        val board = (if (scope == "today") BOARD.map { (n, p, s) -> Triple(n, p / 2, minOf(s, 5)) } else BOARD)
            .mapIndexed { i, (n, p, s) -> obj("rank" to i + 1, "name" to n, "points" to p, "solved" to s, "you" to (n == me)) }
        // The "today" board keeps BOARD's order, so the
        // index found here matches the rank shown there.
        val idx = BOARD.map { it.first }.indexOf(me)
        // only students and trials get a rank of their own
        val youRank = if (idx >= 0 && (ctx.role == "student" || ctx.role == "trial")) idx + 1 else null
        // "count" is the board length, 10, whatever the role.
        return obj("ok" to true, "scope" to scope, "contestId" to if (scope == "today") day else null,
            "count" to board.size, "board" to board, "youRank" to youRank)
    }

    /**
     * Sorted by points, descending. The display names used for the student and trial users sit at
     * indices 3 and 7, giving ranks 4 and 8, which agrees with battleMe's allRank.
     */
    private val BOARD = listOf(
        Triple("Vihaan K.", 1500, 6), Triple("Diya N.", 1400, 6), Triple("Arjun D.", 1200, 5),
        Triple("Ananya I.", 700, 5), Triple("Saanvi R.", 600, 4), Triple("Rohan P.", 600, 3),
        Triple("Ishita M.", 500, 3), Triple("Kabir M.", 300, 3), Triple("Myra J.", 300, 2),
        Triple("Advait G.", 200, 2),
    )

    /**
     * Staff get a null user. Only student and trial roles get personal stats.
     */
    private fun battleMe(ctx: DemoContext): JsonObject {
        val day = LocalDate.ofInstant(Instant.ofEpochMilli(ctx.now), IST).toString()
        if (ctx.role != "student" && ctx.role != "trial") return obj("ok" to true, "user" to null)
        // The status is read from battleToday so that this summary and the contest endpoint always
        // agree.
        val today = battleToday(ctx)["contest"]!!.jsonObject["status"]!!.jsonPrimitive.content
        return when (ctx.role) {
            "trial" -> obj(
                "ok" to true, "user" to obj("name" to "Kabir Menon", "role" to "student"),
                "points" to 300, "solved" to 3, "allRank" to 8, "allTotal" to 187,
                "today" to obj("contestId" to day, "status" to today, "solved" to 0, "points" to 0),
            )
            else -> obj(
                "ok" to true, "user" to obj("name" to "Ananya Iyer", "role" to "student"),
                "points" to 700, "solved" to 5, "allRank" to 4, "allTotal" to 187,
                "today" to obj("contestId" to day, "status" to today,
                    "solved" to if (today == "upcoming") 0 else 2,
                    "points" to if (today == "upcoming") 0 else 300),
            )
        }
    }

    // ------------------------------------------------------------------
    // Studio
    // ------------------------------------------------------------------

    private fun studio(ctx: DemoContext): JsonObject {
        // Loads grades 1 to 12, skipping any file that is missing. Unlike the catalog loaders, a
        // malformed file here is not caught, so its exception leaves respond.
        val catalogs = HashMap<Int, JsonObject>()
        for (g in 1..12) {
            ctx.assets.text("demo/studio/g%02d.json".format(g))?.let {
                catalogs[g] = appJson.parseToJsonElement(it).jsonObject
            }
        }
        // A missing titles file becomes an empty object.
        val titles = ctx.assets.text("demo/studio/titles.json")?.let { appJson.parseToJsonElement(it).jsonObject }
            ?: JsonObject(emptyMap())
        // Every role except teacher and principal takes this student path, which includes trial
        // and unknown roles.
        if (ctx.role != "teacher" && ctx.role != "principal") {
            val done = if (ctx.state == "empty") emptyList()
            else selfRows(ctx)
                .filter { it.status == "done" && (it.kind == "lesson" || it.kind == "coderland") }
                .map { DemoStudio.Done(it.ref, ctx.now - (DAY * it.ageDays).toLong()) }
            // Only completed lesson and CoderLand rows count as done, each timestamped now minus
            // its age in days.
            return DemoStudio.studentResponse(gradeOf(ctx.role), done, catalogs, titles, ctx.now)
        }
        // Staff get a preview built from the same grade catalogs and titles.
        return DemoStudio.previewResponse(catalogs, titles, ctx.now)
    }

    // ------------------------------------------------------------------
    // CodeShaala AI
    // ------------------------------------------------------------------

    private fun buildProject(prompt: String, ctx: DemoContext): JsonObject {
        // The counter is incremented before the reply is chosen, so "used" already includes this
        // build.
        val n = usedBuilds.incrementAndGet()
        // Only the first 60 characters are kept, and those are then escaped, so the inserted text
        // can grow longer. "&" is replaced first so the entities added for < and > are not escaped
        // twice; for example, "a<b" becomes "a&lt;b".
        val safe = prompt.take(60).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        return when {
            // The check looks at the full prompt, not the 60-character cut.
            prompt.contains("demo-bug") -> obj("ok" to true,
                "message" to "Here is a talking button.\n[code sent to the preview →]",
                "used" to n, "limit" to 40,
                "html" to BUTTON_HTML)
            else -> obj("ok" to true,
                "message" to "I made a little tap game for you! Tap the glowing diya as fast as " +
                    "you can. Try asking me to make it faster or add a timer.\n[code sent to the preview →]",
                "html" to CATCHER_HTML.replace("__IDEA__", safe),
                "used" to n, "limit" to 40)
        }
    }

    /**
     * The prompt is ignored; every chat gets the same hint text.
     */
    private fun chatReply(prompt: String) = obj(
        "response" to "Good question! Let's think about it step by step.\n\nA **loop** repeats " +
            "the same steps again and again. Look at your code and ask: which line should repeat, " +
            "and when should it stop?\n\nTry it with a small number first (like 3 times) and tell " +
            "me what you see. If you're stuck, I'll give you another hint."
    )

    // ------------------------------------------------------------------
    // Small builders
    // ------------------------------------------------------------------

    private fun classJson(c: DemoClass, extraStudents: Int = 0) = obj(
        "classId" to c.id, "name" to c.name, "grade" to c.grade,
        "ownerId" to c.ownerId, "ownerName" to c.ownerName, "students" to c.students + extraStudents,
    )

    /**
     * userId is uid(seed + 500). The username is the name's first word, lowercased, plus a
     * seed-based number.
     */
    private fun cred(name: String, seed: Int, pin: String = "4821") = obj(
        "userId" to uid(seed + 500), "name" to name, "username" to username(name, seed), "pin" to pin,
    )

    /**
     * Counts come from the fixed tables: 4 classes, 3 teachers and 14 + 11 + 15 + 12 = 52
     * students. ctx.state plays no part.
     */
    private fun overview(): JsonObject {
        val students = CLASSES.sumOf { it.students }
        return obj("ok" to true, "overview" to obj(
            "classes" to CLASSES.size, "students" to students, "teachers" to TEACHERS.size,
            "code" to SCHOOL_CODE, "slug" to SCHOOL_SLUG, "name" to SCHOOL_NAME,
        ))
    }

    /**
     * Returns null instead of throwing on a missing, blank, malformed or non-object body.
     */
    private fun body(req: DemoRequest): JsonObject? =
        req.body?.takeIf { it.isNotBlank() }?.let { raw ->
            runCatching { appJson.parseToJsonElement(raw).jsonObject }.getOrNull()
        }

    /**
     * Gives null for an absent key, a JSON null, an object or an array. A number comes back as its
     * text.
     */
    private fun JsonObject.field(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull

    /**
     * The default status is 200. The body is the compact JSON text.
     */
    private fun ok(json: JsonElement, code: Int = 200) = DemoResponse(code, json.toString())

    /**
     * Error bodies always have the shape {"ok": false, "error": msg}.
     */
    private fun err(code: Int, msg: String) =
        DemoResponse(code, obj("ok" to false, "error" to msg).toString())

    /**
     * If a key is repeated, associate keeps the last value given.
     */
    private fun obj(vararg kv: Pair<String, Any?>): JsonObject =
        JsonObject(kv.associate { (k, v) -> k to toJson(v) })

    /**
     * Converts recursively. Map keys become their toString, and anything not matched, Pair or
     * Triple included, becomes a JSON string of its toString.
     */
    private fun toJson(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
        is List<*> -> JsonArray(v.map { toJson(it) })
        else -> JsonPrimitive(v.toString())
    }

    /**
     * One day in milliseconds, used for every age and offset computed above.
     */
    private const val DAY = 86_400_000L

    // ==================================================================

    /** @param seed drives every derived number, so classes differ but stay stable */
    data class DemoClass(val id: String, val name: String, val grade: String,
                         val ownerId: String?, val ownerName: String?,
                         val students: Int, val seed: Int)

    /**
     * These identify the school shown to principal, teacher and student users, in auth/me and in
     * lms/overview.
     */
    private const val SCHOOL_ID = "sch_5e1a9c07d2b3f4a8"
    private const val SCHOOL_NAME = "Sunrise Public School, Pune"
    private const val SCHOOL_CODE = "SUN24A"
    private const val SCHOOL_SLUG = "sunrise-public-school"
    /**
     * One minute in milliseconds, used for the contest start offsets.
     */
    private const val MIN = 60_000L

    // ids are usr_ followed by 16 lowercase hex digits
    private fun uid(seed: Int) = "usr_%016x".format((seed + 11) * 89_780_988_268_722L % 281_474_976_710_655L)

    /**
     * FIRST and LAST hold 20 entries each, so personName cycles through 20 first names and 20
     * surnames.
     */
    private val FIRST = listOf("Ananya","Vihaan","Diya","Arjun","Saanvi","Rohan","Ishita","Kabir","Myra","Advait","Tanvi","Reyansh","Navya","Yash","Prisha","Dev","Kiara","Om","Riya","Neel")
    private val LAST = listOf("Iyer","Kulkarni","Nair","Deshmukh","Reddy","Patil","Menon","Joshi","Gupta","Banerjee","Chatterjee","Naidu","Pillai","Bhatt","Saxena","Verma","Rao","Kapoor","Sinha","Shetty")

    /**
     * For example, index 1 takes FIRST[1] and LAST[(7 + 3) % 20], which is LAST[10]. A negative
     * index would give a negative remainder and fail the list lookup.
     */
    fun personName(i: Int) = "${FIRST[i % FIRST.size]} ${LAST[(i * 7 + 3) % LAST.size]}"

    /**
     * The suffix is 10 plus (seed × 13) % 89, so it runs from 10 to 98. Seed 7 gives 91 % 89 = 2,
     * so the suffix is 12; seed 20 gives 260 % 89 = 82, so the suffix is 92.
     */
    private fun username(name: String, seed: Int): String {
        val first = name.substringBefore(' ').lowercase()
        return first + (10 + (seed * 13) % 89)
    }

    /**
     * Each triple is (userId, name, email). TEACHERS[0] is the teacher-role identity and the owner
     * of newly created classes.
     */
    private val TEACHERS = listOf(
        Triple("usr_t01a8c3d5e7f90b12", "Meera Nair", "meera.nair@sunrise.example"),
        Triple("usr_t02b9d4e6f8a01c23", "Imran Sheikh", "imran.sheikh@sunrise.example"),
        Triple("usr_t03cae5f7a9b12d34", "Kavita Deshmukh", "kavita.deshmukh@sunrise.example"),
    )

    /**
     * The class seeds are 20 apart and no class has more than 15 students, so the roster seed
     * ranges 0–13, 20–30, 40–54 and 60–71 do not overlap.
     */
    private val CLASSES = listOf(
        // the first teacher owns the first two classes; the last class has no owner
        DemoClass("cls_a1b2c3d4e5f60718", "6-A Python", "6", TEACHERS[0].first, TEACHERS[0].second, 14, 0),
        DemoClass("cls_b2c3d4e5f6071829", "7-B Coders", "7", TEACHERS[0].first, TEACHERS[0].second, 11, 20),
        DemoClass("cls_c3d4e5f60718293a", "8-A Robotics Club", "8", TEACHERS[1].first, TEACHERS[1].second, 15, 40),
        DemoClass("cls_d4e5f60718293a4b", "5-C Scratch", "5", null, null, 12, 60),
    )

    /**
     * A teacher sees only the first two classes, which TEACHERS[0] owns. Every other role sees all
     * four.
     */
    private fun classesFor(role: String): List<DemoClass> =
        if (role == "teacher") CLASSES.take(2) else CLASSES

    /**
     * The seed is kept with each row so studentItems and reset credentials can derive the same
     * numbers again.
     */
    data class RosterRow(val userId: String, val name: String, val username: String, val seed: Int)

    /**
     * Deterministic: student i of a class has seed c.seed + i, and the seed alone fixes the id,
     * name and username.
     */
    fun roster(c: DemoClass): List<RosterRow> = (0 until c.students).map { i ->
        val seed = c.seed + i; val n = personName(seed)
        RosterRow(uid(seed), n, username(n, seed), seed)
    }

    /**
     * Rebuilds all four rosters, 52 rows, on each call and returns the first row with a matching
     * id.
     */
    private fun findStudent(userId: String): RosterRow? =
        CLASSES.flatMap { roster(it) }.firstOrNull { it.userId == userId }

    /**
     * Drops milliseconds and prints the instant in UTC ISO-8601 form with a Z suffix.
     */
    private fun isoMs(ms: Long): String = Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString()

    /**
     * buildProject replaces __IDEA__ with the escaped prompt. trimIndent removes the shared
     * leading indentation.
     */
    private val CATCHER_HTML = """
        <!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
        <title>Diya Catcher</title><style>
        html{background:#1e1b4b;height:100%}body{margin:0;font-family:sans-serif;background:#1e1b4b linear-gradient(160deg,#1e1b4b,#7c2d12);color:#fff;text-align:center;height:100%;overflow:hidden}
        h1{margin:18px 0 4px;font-size:26px}p{margin:0;opacity:.85}#score{font-size:34px;font-weight:800;margin:10px}
        #d{position:absolute;font-size:64px;cursor:pointer;user-select:none;transition:all .25s}
        </style></head><body><h1>&#129684; Diya Catcher</h1><p>Idea: __IDEA__</p><div id="score">Score: 0</div>
        <div id="d">&#129684;</div><script>
        var s=0,d=document.getElementById('d');function mv(){d.style.left=(10+Math.random()*70)+'%';d.style.top=(25+Math.random()*60)+'%'}
        d.onclick=function(){s++;document.getElementById('score').textContent='Score: '+s+(s>=10?' ⭐ Well done!':'');mv()};mv();setInterval(mv,1400);
        </script></body></html>
    """.trimIndent()

    /**
     * Returned unchanged for prompts that contain "demo-bug". It has no placeholder, so the prompt
     * does not appear in it.
     */
    private val BUTTON_HTML =
        "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>" +
            "<body><button id=\"b\" style=\"font-size:28px;padding:20px\" onclick=\"speak('Namaste')\">Say Namaste</button>" +
            "<script>launchRocket();</script></body></html>"
}
