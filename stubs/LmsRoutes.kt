// Local stand-in for the app's backend (used by the start command and the tests; not the real server).
// School (LMS) endpoints: overview, billing status (billing stand-in: unpaid unless a test sets it),
// staff, classes, students (add one, bulk add, reset PIN, remove, erase) and progress.
package stubs

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

private const val CONSENT_NEEDED = "Please confirm that the school has obtained verifiable parental consent for these students."

internal fun StubState.lmsRoutes(req: Req): Res? = when (req.path) {
    "lms/overview" -> {
        val me = staff(req)
        val school = schools[me.schoolId] ?: fail(404, "School not found.")
        val people = accounts.values.filter { it.schoolId == school.schoolId }
        ok("overview" to obj(
            "classes" to classes.values.count { it.schoolId == school.schoolId },
            "students" to people.count { it.isStudent }, "teachers" to people.count { it.role == "teacher" },
            "code" to school.code, "slug" to school.slug, "name" to school.name,
        ))
    }
    "billing/status" -> {
        val school = schools[staff(req).schoolId] ?: fail(404, "School not found.")
        ok("billing" to obj(
            "configured" to true, "priceLabel" to school.priceLabel, "status" to school.billingStatus,
            "cancelling" to school.cancelling, "currentEnd" to school.currentEnd, "trialEnd" to school.trialEnd,
        ))
    }
    "lms/staff" -> when (req.method) {
        "POST" -> addTeacher(req)
        "DELETE" -> {
            val me = principal(req)
            val userId = req.q("userId") ?: fail(400, "Which teacher?")
            val t = accounts[userId]?.takeIf { it.role == "teacher" && it.schoolId == me.schoolId } ?: fail(404, "Teacher not found.")
            erase(t.userId)
            ok()
        }
        else -> {
            val me = staff(req)
            ok("staff" to accounts.values.filter { it.role == "teacher" && it.schoolId == me.schoolId }
                .map { obj("userId" to it.userId, "name" to it.name, "email" to it.email) })
        }
    }
    "lms/classes" -> if (req.method == "POST") createClass(req) else ok("classes" to visibleClasses(staff(req)).map { classJson(it) })
    "lms/students" -> when (req.method) {
        "POST" -> postStudents(req)
        "DELETE" -> removeStudent(req)
        else -> {
            val me = staff(req)
            val ids = req.q("classId")?.let { classFor(me, it).studentIds } ?: visibleClasses(me).flatMap { it.studentIds }.distinct()
            ok("students" to ids.mapNotNull { accounts[it] }.map { obj("userId" to it.userId, "name" to it.name, "username" to it.username) })
        }
    }
    "lms/progress" -> {
        val me = signedIn(req)
        val classId = req.q("classId"); val userId = req.q("userId")
        when {
            classId != null -> {
                val c = classFor(staffOnly(me), classId)
                ok("classId" to c.classId, "students" to c.studentIds.mapNotNull { accounts[it] }.map { progressStudent(it) })
            }
            userId != null && userId != me.userId -> {
                val s = studentFor(staffOnly(me), userId)
                ok("students" to listOf(progressStudent(s)), "progress" to progressOf(s.userId).map { progressJson(it) })
            }
            else -> ok("progress" to progressOf(me.userId).map { progressJson(it) })
        }
    }
    else -> null
}

// ------------------------------------------------------------------ access rules

private fun staffOnly(a: Account) = a.also { if (!it.isStaff) fail(403, "Only teachers and principals can do this.") }

private fun StubState.principal(req: Req) =
    signedIn(req).also { if (it.role != "principal") fail(403, "Only the principal can manage teachers.") }

/** A principal sees every class of the school; a teacher only their own. */
internal fun StubState.visibleClasses(me: Account) =
    classes.values.filter { it.schoolId == me.schoolId && (me.role == "principal" || it.ownerId == me.userId) }

private fun StubState.classFor(me: Account, classId: String?): SchoolClass {
    if (classId.isNullOrBlank()) fail(400, "Choose a class first.")
    val c = classes[classId]?.takeIf { it.schoolId == me.schoolId } ?: fail(404, "Class not found.")
    if (me.role != "principal" && c.ownerId != me.userId) fail(403, "This class belongs to another teacher.")
    return c
}

/** A student of the caller's school that the caller may manage (principal: any; teacher: in one of their classes). */
private fun StubState.studentFor(me: Account, userId: String): Account {
    val s = accounts[userId]?.takeIf { it.isStudent && it.schoolId == me.schoolId } ?: fail(404, "Student not found.")
    if (me.role != "principal" && visibleClasses(me).none { userId in it.studentIds }) fail(403, "This student is not in one of your classes.")
    return s
}

// ------------------------------------------------------------------ JSON views

private fun StubState.classJson(c: SchoolClass) = obj(
    "classId" to c.classId, "name" to c.name, "grade" to c.grade.toString(), "ownerId" to c.ownerId,
    "ownerName" to accounts[c.ownerId]?.name, "students" to c.studentIds.count { it in accounts },
)

private fun cred(a: Account) = obj("userId" to a.userId, "name" to a.name, "username" to a.username, "pin" to a.pin)

internal fun progressJson(r: ProgressRow) = obj(
    "kind" to r.kind, "refId" to r.refId, "title" to r.title, "status" to r.status,
    "score" to r.score, "total" to r.total, "updatedAt" to Instant.ofEpochMilli(r.updatedAt).toString(),
)

private fun StubState.progressStudent(s: Account): kotlinx.serialization.json.JsonObject {
    val rows = progressOf(s.userId)
    val done = { kind: String -> rows.count { it.kind == kind && it.status == "done" } }
    val counts = listOf("lesson", "coderland", "battle", "challenge").associateWith(done)
    return obj("userId" to s.userId, "name" to s.name, "username" to s.username,
        "counts" to counts + ("total" to counts.values.sum()), "items" to rows.map { progressJson(it) })
}

// ------------------------------------------------------------------ writes

private fun StubState.addTeacher(req: Req): Res {
    val me = principal(req)
    val name = req.trimmed("name"); val email = req.trimmed("email").lowercase(); val password = req.str("password").orEmpty()
    if (name.isEmpty() || email.isEmpty() || password.length < 8) fail(400, "Name, email and a password of at least 8 characters are required.")
    if (!EMAIL_RE.matches(email)) fail(400, "That email looks invalid.")
    if (name.length > 120 || email.length > 160) fail(400, "Name or email is too long.")
    if (accountByEmail(email) != null) fail(409, "That email is already in use.")
    val t = Account(newId("usr"), "teacher", name, email = email, password = password, schoolId = me.schoolId, createdAt = now())
    t.consent += "ai"
    accounts[t.userId] = t
    sendMail(email, "Your Dravedex teacher login", "Hello $name, ${me.name} added you as a teacher. Sign in with $email and your temporary password.")
    return ok("teacher" to obj("userId" to t.userId, "name" to t.name, "email" to t.email))
}

private fun StubState.createClass(req: Req): Res {
    val me = staff(req)
    val name = req.trimmed("name").replace(Regex("\\s+"), " ")
    if (name.isEmpty()) fail(400, "Class name required.")
    if (name.length > 80) fail(400, "Class name is too long (80 characters at most).")
    val grade = req.trimmed("grade").toIntOrNull()?.takeIf { it in 1..12 } ?: fail(400, "Grade must be a number from 1 to 12.")
    if (visibleClasses(me).any { it.name.equals(name, ignoreCase = true) }) fail(409, "You already have a class with that name.")
    val c = SchoolClass(newId("cls"), me.schoolId!!, name, grade, me.userId)
    classes[c.classId] = c
    return ok("class" to classJson(c))
}

/** One POST path, three body shapes: {bulk:[…]} = bulk add; {userId} without name (or action "reset") = new PIN; else add one. */
private fun StubState.postStudents(req: Req): Res {
    val me = staff(req)
    val bulk = req.body["bulk"]
    if (bulk != null) {
        val names = (bulk as? JsonArray)?.map { (it as? JsonPrimitive)?.contentOrNull.orEmpty() } ?: fail(400, "Send the names as a list.")
        val c = classFor(me, req.str("classId"))
        if (!req.flag("parentalConsentConfirmed")) fail(400, CONSENT_NEEDED)
        if (names.size > 500) fail(400, "Max 500 students per upload.")
        if (names.all { cleanName(it).isEmpty() }) fail(400, "Student name required.")
        val created = mutableListOf<Account>(); val failed = mutableListOf<Map<String, String>>()
        for (raw in names) {
            val n = cleanName(raw)
            when {
                n.isEmpty() -> if (raw.isNotBlank()) failed += mapOf("name" to raw, "error" to "Name has no letters.")
                n.length > 80 -> failed += mapOf("name" to n, "error" to "Name is too long (80 characters at most).")
                else -> created += createStudent(c, n)
            }
        }
        return ok("created" to created.map { cred(it) }, "failed" to failed, "count" to created.size)
    }
    if (req.str("action") == "reset" || (req.str("name") == null && req.str("userId") != null)) {
        val s = studentFor(me, req.trimmed("userId"))
        val old = s.pin
        do { s.pin = digits(4) } while (s.pin == old)
        endSessionsOf(s.userId)
        return ok("student" to cred(s))
    }
    val name = cleanName(req.str("name").orEmpty())
    if (name.isEmpty()) fail(400, "Student name required.")
    if (name.length > 80) fail(400, "Name is too long (80 characters at most).")
    val c = classFor(me, req.str("classId"))
    if (!req.flag("parentalConsentConfirmed")) fail(400, CONSENT_NEEDED)
    return ok("student" to cred(createStudent(c, name)))
}

private fun cleanName(s: String) = s.filter { !it.isISOControl() }.trim().replace(Regex("\\s+"), " ")

/** Creates a school student in [c] with a unique username (first name + digits) and a 4-digit PIN. */
private fun StubState.createStudent(c: SchoolClass, name: String): Account {
    val base = name.substringBefore(' ').lowercase().filter { it in 'a'..'z' }.take(12).ifEmpty { "student" }
    var tries = 0
    var username: String
    do { username = base + digits(2 + tries++ / 20) } while (accounts.values.any { it.schoolId == c.schoolId && it.username == username })
    val a = Account(newId("usr"), "student", name, username = username, pin = digits(4), schoolId = c.schoolId, createdAt = now())
    a.consent.clear(); a.consent += schools[c.schoolId]?.studentConsent ?: listOf("account")
    accounts[a.userId] = a
    c.studentIds += a.userId
    return a
}

private fun StubState.removeStudent(req: Req): Res {
    val me = staff(req)
    val userId = req.q("userId")?.takeIf { it.isNotBlank() } ?: fail(400, "Which student?")
    if (req.q("erase") == "1" || req.q("erase") == "true") {
        val s = studentFor(me, userId)
        return ok("erased" to erase(s.userId))
    }
    val c = classFor(me, req.q("classId") ?: fail(400, "Send classId to remove from a class, or erase=1 to delete the account."))
    if (!c.studentIds.remove(userId)) fail(404, "Student not found in this class.")
    return ok()
}
