// Local stand-in for the app's backend (used by the start command and the tests; not the real server).
// The in-memory state of the stub server: accounts, schools, classes, sessions, progress, consent,
// tickets, battles and studio data, loaded from stubs/seed.json. Also holds the e-mail stand-in
// (`mail`) and the billing stand-in (`setPlan`, `setSchoolBilling`). Every request runs under
// `synchronized(state)`; tests that change or read state while the server runs should use the
// methods below (they take the same lock).
package stubs

import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.ZoneId
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class School(
    val schoolId: String, var name: String, val code: String, val slug: String,
    var priceLabel: String = "",
    /** Consent purposes a school-added student starts with (the school confirmed parental consent). */
    val studentConsent: List<String> = listOf("account"),
    /** Billing stand-in: "none" (unpaid) until a test calls [StubState.setSchoolBilling]. */
    var billingStatus: String = "none", var currentEnd: String? = null, var trialEnd: String? = null,
    var cancelling: Boolean = false,
)

class Account(
    val userId: String,
    var role: String,                       // principal | teacher | student
    var name: String,
    var email: String? = null,              // lowercase; email+password login
    var password: String? = null,
    var username: String? = null,           // school students: code + username + PIN login
    var pin: String? = null,
    var schoolId: String? = null,           // null for independent students
    var grade: Int? = null,                 // independent students; school students take their class grade
    var independent: Boolean = false,
    var plan: String? = null,               // independent students: "trial" | "active"
    var planExpiry: String? = null,
    var dob: String = "", var phone: String = "", var schoolName: String = "",
    var parentName: String = "", var parentEmail: String = "",
    /** An under-18 self-signup waiting for the parent's link; cannot sign in until approved. */
    var pendingParent: Boolean = false,
    val consent: MutableSet<String> = linkedSetOf("account"),
    /** Purposes a minor asked for and a parent has to approve (set when POST consent answers needsParent). */
    var wantedConsent: Set<String>? = null,
    val solved: MutableSet<String> = linkedSetOf(),
    val createdAt: Long = 0,
) {
    val isStudent get() = role == "student"
    val isStaff get() = role == "principal" || role == "teacher"
    val schoolManaged get() = isStudent && !independent
}

class SchoolClass(
    val classId: String, val schoolId: String, var name: String, var grade: Int, var ownerId: String,
    val studentIds: MutableList<String> = mutableListOf(),
)

class ProgressRow(
    val userId: String, val kind: String, val refId: String, val title: String, val status: String,
    val score: Int? = null, val total: Int? = null, val updatedAt: Long,
)

class Session(val token: String, val userId: String, val createdAt: Long)

/** One message of the e-mail stand-in. [code] is a sign-up code, [link] a parent link. */
data class Mail(val to: String, val subject: String, val body: String, val code: String? = null, val link: String? = null)

class PendingSignup(
    val email: String, val name: String, val dob: String, val minor: Boolean,
    val parentName: String, val parentEmail: String, val purposes: List<String>,
    val grade: Int?, val phone: String, val schoolName: String, val code: String, val sentAt: Long,
)

/** A parent's e-mail link: kind "account" approves a minor's sign-up, "settings" approves wanted consent. */
class ParentLink(val token: String, val userId: String, val kind: String, var used: Boolean = false)

class Ticket(
    val ticketId: String, val userId: String?, val name: String, val email: String, val role: String,
    val type: String, val account: String, val message: String, val createdAt: Long,
)

class Problem(val id: String, val title: String, val level: Int, val tags: List<String>, val grades: List<Int>)
class Level(val level: Int, val difficulty: String, val points: Int, val label: String)
class StudioBand(val grade: Int, val title: String, val blurb: String, val projects: List<JsonObject>)
class BuildJob(val jobId: String, val userId: String, val result: JsonObject)

class StubState {
    val schools = LinkedHashMap<String, School>()
    val accounts = LinkedHashMap<String, Account>()
    val classes = LinkedHashMap<String, SchoolClass>()
    val progress = mutableListOf<ProgressRow>()
    val sessions = LinkedHashMap<String, Session>()
    /** E-mail stand-in: every message the server "sends" (also printed to the log). */
    val mail: MutableList<Mail> = CopyOnWriteArrayList()
    val tickets = mutableListOf<Ticket>()
    val pendingSignups = LinkedHashMap<String, PendingSignup>()
    val parentLinks = LinkedHashMap<String, ParentLink>()
    var purposes = JsonArray(emptyList())
    var noticeVersion = "1.1"
    val problems = mutableListOf<Problem>()
    val levels = mutableListOf<Level>()
    val studioBands = mutableListOf<StudioBand>()
    /** AI stand-in: builds per user per day, and whether builds answer 202 + job id (else 200 at once). */
    var dailyBuildLimit = 40
    var asyncBuilds = true
    val buildsByDay = HashMap<String, Int>()          // "userId|yyyy-MM-dd" -> builds
    val jobs = LinkedHashMap<String, BuildJob>()
    /** contestId -> userId -> problem ids solved in that day's contest. */
    val contestSolves = HashMap<String, MutableMap<String, MutableSet<String>>>()
    /** The server's clock (epoch ms); a test may replace it, e.g. to put the contest live. */
    @Volatile var clock: () -> Long = { System.currentTimeMillis() }
    /** Paths (as routed, e.g. "lms/progress") that answer 500 while listed: a test's own call makes the server fail. */
    val failing: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Set by StubServer.start; used to build parent links. */
    var baseUrl = ""

    private val random = SecureRandom()

    fun now(): Long = clock()
    fun today(): LocalDate = LocalDate.ofInstant(Instant.ofEpochMilli(now()), IST)
    fun isoNow(): String = Instant.ofEpochMilli(now()).toString()
    fun token(bytes: Int = 24): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    fun newId(prefix: String) = "${prefix}_${token(6)}"
    fun digits(n: Int): String = (1..n).joinToString("") { random.nextInt(10).toString() }
    fun randomLetters(n: Int): String = (1..n).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")

    // ---------------------------------------------------------------- lookups (all take the lock)

    fun account(userId: String): Account? = synchronized(this) { accounts[userId] }
    fun accountByEmail(email: String): Account? = synchronized(this) {
        accounts.values.firstOrNull { it.email == email.trim().lowercase() }
    }
    fun schoolByCode(code: String): School? = synchronized(this) {
        schools.values.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }
    }
    fun studentByLogin(code: String, username: String): Account? = synchronized(this) {
        val school = schoolByCode(code) ?: return null
        accounts.values.firstOrNull {
            it.schoolId == school.schoolId && it.username.equals(username.trim(), ignoreCase = true)
        }
    }
    fun sessionsOf(userId: String): List<Session> = synchronized(this) { sessions.values.filter { it.userId == userId } }
    fun progressOf(userId: String): List<ProgressRow> = synchronized(this) {
        progress.filter { it.userId == userId }.sortedByDescending { it.updatedAt }
    }
    fun classesOfStudent(userId: String): List<SchoolClass> = synchronized(this) { classes.values.filter { userId in it.studentIds } }
    fun mailTo(email: String): List<Mail> = mail.filter { it.to.equals(email.trim(), ignoreCase = true) }
    fun lastMailTo(email: String): Mail? = mailTo(email).lastOrNull()
    /** The latest sign-up code e-mailed to [email], or null. */
    fun lastCode(email: String): String? = mailTo(email).lastOrNull { it.code != null }?.code

    /** The grade used for studio bands: a school student's class grade, else the account's own grade. */
    fun gradeOf(a: Account): Int? = a.grade ?: classesOfStudent(a.userId).firstOrNull()?.grade

    fun isTrial(a: Account) = a.isStudent && a.independent && a.plan != "active"

    fun isMinor(a: Account): Boolean {
        val dob = runCatching { LocalDate.parse(a.dob) }.getOrNull() ?: return a.schoolManaged
        return Period.between(dob, today()).years < 18
    }

    // ---------------------------------------------------------------- mutations for tests and routes

    /** Starts a session for [userId] and returns its cs_session token. */
    fun newSession(userId: String): String = synchronized(this) {
        val t = token()
        sessions[t] = Session(t, userId, now())
        t
    }

    fun endSessionsOf(userId: String) = synchronized(this) { sessions.values.removeIf { it.userId == userId } }

    /** Erases an account and its data (sessions, progress, class places, links); a teacher's classes pass to the principal. */
    fun erase(userId: String): Map<String, Int> = synchronized(this) {
        val a = accounts.remove(userId) ?: return emptyMap()
        val rows = progress.count { it.userId == userId }
        val signedIn = sessionsOf(userId).size
        progress.removeIf { it.userId == userId }
        endSessionsOf(userId)
        classes.values.forEach { it.studentIds.remove(userId) }
        val principal = accounts.values.firstOrNull { it.schoolId == a.schoolId && it.role == "principal" }
        if (principal != null) classes.values.filter { it.ownerId == userId }.forEach { it.ownerId = principal.userId }
        parentLinks.values.removeIf { it.userId == userId }
        jobs.values.removeIf { it.userId == userId }
        contestSolves.values.forEach { it.remove(userId) }
        mapOf("account" to 1, "progress" to rows, "sessions" to signedIn)
    }

    /** Billing stand-in: set an independent student's plan ("active" = paid, "trial" = free plan). */
    fun setPlan(userId: String, plan: String = "active", expiry: String? = today().plusDays(30).toString()) = synchronized(this) {
        val a = accounts[userId] ?: error("no account $userId")
        a.plan = plan; a.planExpiry = expiry
    }

    /** Billing stand-in: set a school's subscription ("active", "trial", "past_due", "expired", "none"). */
    fun setSchoolBilling(
        schoolId: String = schools.keys.first(), status: String = "active",
        currentEnd: String? = today().plusDays(30).toString(), trialEnd: String? = null, cancelling: Boolean = false,
    ) = synchronized(this) {
        val s = schools[schoolId] ?: error("no school $schoolId")
        s.billingStatus = status; s.currentEnd = currentEnd; s.trialEnd = trialEnd; s.cancelling = cancelling
    }

    fun addProgress(
        userId: String, kind: String, refId: String, title: String = refId, status: String = "done",
        score: Int? = null, total: Int? = null, at: Long = now(),
    ) = synchronized(this) {
        progress.removeIf { it.userId == userId && it.kind == kind && it.refId == refId }
        progress += ProgressRow(userId, kind, refId, title, status, score, total, at)
    }

    /** Records a solved battle problem: overall points, today's contest if it is a slot, and a progress row. */
    fun solve(userId: String, problemId: String) = synchronized(this) {
        val a = accounts[userId] ?: error("no account $userId")
        val p = problems.firstOrNull { it.id == problemId } ?: error("no problem $problemId")
        a.solved += p.id
        if (contestProblems(today()).any { it.id == p.id }) {
            contestSolves.getOrPut(today().toString()) { HashMap() }.getOrPut(userId) { linkedSetOf() } += p.id
        }
        addProgress(userId, "battle", p.id, p.title, "done", pointsOf(p), pointsOf(p))
    }

    /** Acts as the parent opening the e-mailed link. Returns a short result text, or null for an unknown/used link. */
    fun approveParentLink(token: String, password: String? = null): String? = synchronized(this) {
        val link = parentLinks[token]?.takeIf { !it.used } ?: return null
        val child = accounts[link.userId] ?: return null
        link.used = true
        if (link.kind == "account") {
            child.pendingParent = false
            if (child.password == null) {
                child.password = password?.takeIf { it.length >= 8 } ?: "${randomLetters(4).lowercase()}-${digits(4)}"
                sendMail(child.parentEmail, "${child.name}'s account is ready",
                    "You approved ${child.name}'s account. They sign in with ${child.email} and the password ${child.password}.")
            }
            "Approved: ${child.name} can now sign in."
        } else {
            child.wantedConsent?.let { child.consent.clear(); child.consent += it }
            child.wantedConsent = null
            "Saved: ${child.name}'s privacy choices are now ${child.consent.joinToString(", ")}."
        }
    }

    /** E-mail stand-in: records the message and prints it to the log. */
    fun sendMail(to: String, subject: String, body: String, code: String? = null, link: String? = null) {
        mail += Mail(to, subject, body, code, link)
        println("[stubs mail] to=$to subject=\"$subject\"" + (code?.let { " code=$it" } ?: "") + (link?.let { " link=$it" } ?: ""))
    }

    fun mailParentLink(child: Account, kind: String): ParentLink {
        parentLinks.values.filter { it.userId == child.userId && it.kind == kind }.forEach { it.used = true }
        val link = ParentLink(token(16), child.userId, kind)
        parentLinks[link.token] = link
        val url = "${baseUrl}api/auth/parent-consent?token=${link.token}"
        val what = if (kind == "account") "approve ${child.name}'s new account" else "review ${child.name}'s privacy choices"
        sendMail(child.parentEmail, "Please $what", "Hello ${child.parentName.ifBlank { "parent" }}, open $url to $what. The link works for 7 days.", link = url)
        return link
    }

    // ---------------------------------------------------------------- battles helpers

    fun pointsOf(p: Problem): Int = levels.firstOrNull { it.level == p.level }?.points ?: (p.level * 100)

    /** The problems in a day's contest, one per level, chosen by the date. */
    fun contestProblems(day: LocalDate): List<Problem> =
        problems.map { it.level }.distinct().sorted().mapNotNull { lvl ->
            val pool = problems.filter { it.level == lvl }
            pool.getOrNull((day.toEpochDay() % pool.size).toInt())
        }

    // ---------------------------------------------------------------- seed

    fun loadSeed(file: File) {
        val root = Json.parseToJsonElement(file.readText()).jsonObject
        val now = now()
        noticeVersion = root.s("noticeVersion") ?: noticeVersion
        purposes = root["purposes"]?.jsonArray ?: purposes
        root.arr("schools").forEach { s ->
            val school = School(s.s("schoolId")!!, s.s("name")!!, s.s("code")!!, s.s("slug") ?: "", s.s("priceLabel") ?: "",
                s.strings("studentConsent").ifEmpty { listOf("account") })
            schools[school.schoolId] = school
        }
        root.arr("accounts").forEach { o ->
            val a = Account(
                userId = o.s("userId")!!, role = o.s("role")!!, name = o.s("name")!!,
                email = o.s("email")?.lowercase(), password = o.s("password"), username = o.s("username"), pin = o.s("pin"),
                schoolId = o.s("schoolId"), grade = o.i("grade"), independent = o.b("independent"), plan = o.s("plan"),
                planExpiry = o.s("planExpiry"), dob = o.s("dob") ?: "", phone = o.s("phone") ?: "",
                schoolName = o.s("schoolName") ?: "", parentName = o.s("parentName") ?: "",
                parentEmail = o.s("parentEmail") ?: "", pendingParent = o.b("pendingParent"), createdAt = now,
            )
            if (a.independent && a.plan == "trial" && a.planExpiry == null) a.planExpiry = today().plusDays(14).toString()
            a.consent.clear(); a.consent += o.strings("consent").ifEmpty { listOf("account") }
            a.solved += o.strings("solved")
            accounts[a.userId] = a
            if (a.pendingParent) ParentLink(token(16), a.userId, "account").let { parentLinks[it.token] = it }
        }
        root.arr("classes").forEach { c ->
            classes[c.s("classId")!!] = SchoolClass(c.s("classId")!!, c.s("schoolId")!!, c.s("name")!!, c.i("grade") ?: 0,
                c.s("ownerId")!!, c.strings("students").toMutableList())
        }
        root.arr("progress").forEach { p ->
            val ageMs = ((p["daysAgo"] as? JsonPrimitive)?.doubleOrNull ?: 0.0) * 86_400_000L
            progress += ProgressRow(p.s("userId")!!, p.s("kind")!!, p.s("refId")!!, p.s("title") ?: p.s("refId")!!,
                p.s("status") ?: "attempted", p.i("score"), p.i("total"), now - ageMs.toLong())
        }
        root["battles"]?.jsonObject?.let { b ->
            b.arr("levels").forEach { levels += Level(it.i("level")!!, it.s("difficulty") ?: "", it.i("points") ?: 0, it.s("label") ?: "") }
            b.arr("problems").forEach {
                problems += Problem(it.s("id")!!, it.s("title")!!, it.i("level")!!, it.strings("tags"),
                    it.strings("grades").mapNotNull(String::toIntOrNull))
            }
        }
        // Seeded "todaySlots" are the slots of today's contest a student already solved.
        val todays = contestProblems(today())
        root.arr("accounts").forEach { o ->
            val slots = o.strings("todaySlots").mapNotNull { it.toIntOrNull() }
            if (slots.isNotEmpty()) contestSolves.getOrPut(today().toString()) { HashMap() }[o.s("userId")!!] =
                slots.mapNotNull { todays.getOrNull(it - 1)?.id }.toMutableSet()
        }
        root["studio"]?.jsonObject?.let { st ->
            dailyBuildLimit = st.i("dailyLimit") ?: dailyBuildLimit
            st.arr("bands").forEach { studioBands += StudioBand(it.i("grade")!!, it.s("title") ?: "", it.s("blurb") ?: "", it.arr("projects")) }
        }
    }

    companion object {
        val IST: ZoneId = ZoneId.of("Asia/Kolkata")

        /** Finds the seed: system property `stubs.seed`, else `stubs/seed.json` from the working directory or a parent. */
        fun seedFile(): File {
            System.getProperty("stubs.seed")?.let { return File(it) }
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                File(dir, "stubs/seed.json").takeIf { it.isFile }?.let { return it }
                dir = dir.parentFile
            }
            error("stubs/seed.json not found from ${File("").absolutePath}")
        }
    }
}

// Small JSON readers for the seed and request bodies.
internal fun JsonObject.s(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.i(k: String): Int? = (this[k] as? JsonPrimitive)?.let { it.intOrNull ?: it.contentOrNull?.trim()?.toIntOrNull() }
internal fun JsonObject.b(k: String): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: false
internal fun JsonObject.arr(k: String): List<JsonObject> = (this[k] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()
internal fun JsonObject.strings(k: String): List<String> =
    (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
