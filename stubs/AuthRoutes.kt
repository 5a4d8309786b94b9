// Local stand-in for the app's backend (used by the start command and the tests; not the real server).
// Auth, session, sign-up, consent, profile, export, delete-account and grievance endpoints.
// Sign-up codes and parent links go through the e-mail stand-in (StubState.mail + the log).
package stubs

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

private const val CODE_TTL_MS = 15 * 60 * 1000L
private val GRIEVANCE_TYPES = setOf("access", "correction", "erasure", "withdraw-consent", "nomination", "grievance")
private val GRIEVANCE_ROLES = setOf("student", "parent", "school", "other")

internal fun StubState.authRoutes(req: Req): Res? = when (req.path) {
    "auth/me" -> me(req)
    "auth/login" -> { req.need("POST"); login(req) }
    "auth/logout" -> {
        req.cookies[SESSION_COOKIE]?.let { sessions.remove(it) }
        ok(cookie = CLEAR_COOKIE)
    }
    "auth/signup-student-otp" -> { req.need("POST"); signupOtp(req) }
    "auth/signup-student" -> { req.need("POST"); signupStudent(req) }
    "auth/resend-parent-consent" -> {
        req.need("POST")
        val email = req.trimmed("email").lowercase()
        if (email.isEmpty()) fail(400, "Enter the email you signed up with.")
        accountByEmail(email)?.takeIf { it.pendingParent }?.let { mailParentLink(it, "account") }
        ok("message" to "If an account is waiting for approval, we have emailed the parent or guardian again.")
    }
    "auth/parent-consent" -> {     // the link in the parent's e-mail (not called by the app)
        val message = approveParentLink(req.q("token") ?: req.trimmed("token"), req.q("password") ?: req.str("password"))
            ?: fail(404, "This link has expired or was already used.")
        ok("message" to message)
    }
    "auth/change-password" -> { req.need("POST"); changePassword(req) }
    "auth/consent" -> if (req.method == "POST") updateConsent(req) else {
        val a = signedIn(req)
        ok("purposes" to purposes, "granted" to granted(a), "basis" to basis(a), "minor" to isMinor(a),
            "noticeVersion" to noticeVersion, "parentReviewPending" to (a.wantedConsent != null))
    }
    "auth/request-parent-consent" -> {
        req.need("POST")
        val a = signedIn(req)
        if (a.parentEmail.isBlank()) fail(400, "We don't have a parent or guardian's email for your account.")
        mailParentLink(a, "settings")
        ok("parentEmail" to mask(a.parentEmail))
    }
    "auth/profile" -> if (req.method == "POST") updateProfile(req) else ok("profile" to profileJson(signedIn(req)))
    "auth/export-my-data" -> exportData(signedIn(req))
    "auth/delete-account" -> { req.need("POST"); deleteAccount(req) }
    "grievance" -> { req.need("POST"); grievance(req) }
    else -> null
}

// ------------------------------------------------------------------ JSON views of an account

internal fun StubState.userJson(a: Account) = obj(
    "userId" to a.userId, "schoolId" to (a.schoolId ?: ""), "role" to a.role, "name" to a.name,
    "username" to a.username, "email" to a.email, "grade" to gradeOf(a), "independent" to a.independent, "platform" to false,
)

internal fun StubState.schoolJson(a: Account) = schools[a.schoolId]?.let {
    obj("schoolId" to it.schoolId, "name" to it.name, "code" to it.code, "slug" to it.slug)
} ?: obj("schoolId" to "", "name" to a.schoolName, "code" to "", "slug" to "")

/** Only independent students carry billing (the app reads isTrial = plan != "active"). */
internal fun StubState.billingJson(a: Account) =
    if (a.isStudent && a.independent) obj("independent" to true, "plan" to (a.plan ?: "trial"), "planExpiry" to a.planExpiry) else null

internal fun StubState.profileJson(a: Account) = obj(
    "name" to a.name, "email" to (a.email ?: ""), "username" to (a.username ?: ""), "role" to a.role,
    "grade" to (gradeOf(a)?.toString() ?: ""), "schoolName" to (schools[a.schoolId]?.name ?: a.schoolName),
    "phone" to a.phone, "dob" to a.dob, "parentName" to a.parentName, "parentEmail" to a.parentEmail,
    "schoolManaged" to a.schoolManaged, "independent" to a.independent,
)

private fun StubState.purposeKeys(): List<String> = purposes.mapNotNull { (it as? kotlinx.serialization.json.JsonObject)?.s("key") }
private fun StubState.granted(a: Account): List<String> = purposeKeys().filter { it in a.consent }
private fun StubState.basis(a: Account) = when {
    a.schoolManaged -> "school"
    a.independent && isMinor(a) -> "parent"
    else -> "self"
}

// ------------------------------------------------------------------ session

private fun StubState.me(req: Req): Res {
    val a = current(req)
        ?: return Res(200, obj("ok" to true, "user" to JsonNull), if (req.cookies.containsKey(SESSION_COOKIE)) CLEAR_COOKIE else null)
    return ok("user" to userJson(a), "school" to schoolJson(a), "billing" to billingJson(a))
}

private fun StubState.login(req: Req): Res {
    val email = req.trimmed("email").lowercase()
    val a: Account
    if (email.isNotEmpty() || req.str("password") != null) {
        val password = req.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) fail(400, "Enter your email and password.")
        val found = accountByEmail(email)
        if (found != null && found.pendingParent) pendingParent(found)
        a = found?.takeIf { it.password != null && it.password == password } ?: fail(401, "Wrong email or password.")
    } else {
        val code = req.trimmed("code"); val username = req.trimmed("username"); val pin = req.trimmed("pin")
        if (code.isEmpty() || username.isEmpty() || pin.isEmpty()) fail(400, "Enter your school code, username and PIN.")
        a = studentByLogin(code, username)?.takeIf { it.pin == pin } ?: fail(401, "Wrong school code, username or PIN.")
    }
    return ok("user" to userJson(a), "school" to schoolJson(a), "billing" to billingJson(a), cookie = sessionCookie(newSession(a.userId)))
}

private fun pendingParent(a: Account): Nothing = fail(403,
    "Your parent or guardian hasn't approved your account yet. We emailed them a link.",
    "code" to "pending_parent_consent", "pendingParentConsent" to true, "parentEmail" to mask(a.parentEmail), "email" to a.email)

private fun StubState.changePassword(req: Req): Res {
    val a = signedIn(req)
    val current = req.str("currentPassword").orEmpty(); val next = req.str("newPassword").orEmpty()
    if (a.password == null) fail(400, "Your account signs in with a PIN. Ask your teacher to reset it.")
    if (current.isEmpty()) fail(400, "Enter your current password.")
    if (current != a.password) fail(400, "Current password is wrong.")
    if (next.length < 8) fail(400, "New password must be at least 8 characters.")
    if (next == current) fail(400, "Choose a new password that is different from the current one.")
    a.password = next
    endSessionsOf(a.userId)   // every device signs out; this one gets a fresh cookie
    return ok("message" to "Password changed. Other devices have been signed out.", cookie = sessionCookie(newSession(a.userId)))
}

// ------------------------------------------------------------------ sign-up

private fun StubState.signupOtp(req: Req): Res {
    val name = req.trimmed("name"); val email = req.trimmed("email").lowercase()
    if (name.isEmpty() || email.isEmpty()) fail(400, "Name and email are required.")
    if (name.length > 120 || email.length > 160) fail(400, "Name or email is too long.")
    if (!EMAIL_RE.matches(email)) fail(400, "That email looks invalid.")
    val dob = runCatching { LocalDate.parse(req.trimmed("dob")) }.getOrNull()
    if (dob == null || dob.isAfter(today())) fail(400, "Please enter your date of birth.")
    val age = Period.between(dob, today()).years
    if (age < 4) fail(400, "Please check the date of birth.")
    val minor = age < 18
    val parentName = req.trimmed("parentName"); val parentEmail = req.trimmed("parentEmail").lowercase()
    var purposesWanted = listOf("account")
    if (minor) {
        if (parentName.isEmpty() || parentEmail.isEmpty()) fail(400,
            "You are under 18, so we need your parent or guardian's name and email. We will ask them to approve your account.")
        if (!EMAIL_RE.matches(parentEmail)) fail(400, "Your parent or guardian's email looks invalid.")
        if (parentEmail == email) fail(400, "Your parent or guardian's email must be different from yours.")
    } else {
        purposesWanted = req.list("purposes").orEmpty()
        val unknown = purposesWanted.filter { it !in purposeKeys() }
        if (unknown.isNotEmpty()) fail(400, "Unknown choice: ${unknown.first()}.")
        if ("account" !in purposesWanted) fail(400, "Please tick \"Account & learning\" — it is needed to create an account.")
        if (!req.flag("acceptNotice")) fail(400, "Please confirm you have read the Privacy Notice.")
    }
    val grade = when (val g = req.trimmed("grade").lowercase()) {
        "", "na" -> null
        else -> g.toIntOrNull()?.takeIf { it in 1..12 } ?: fail(400, "Pick a grade from 1 to 12.")
    }
    val phone = req.trimmed("phone"); val schoolName = req.trimmed("schoolName")
    if (phone.length > 40 || schoolName.length > 160) fail(400, "Phone or school name is too long.")
    if (accountByEmail(email) != null) fail(409, "An account with this email already exists. Please sign in.")
    val code = digits(6)
    pendingSignups[email] = PendingSignup(email, name, dob.toString(), minor, parentName, parentEmail,
        purposeKeys().filter { it in purposesWanted }, grade, phone, schoolName, code, now())
    sendMail(email, "Your Dravedex sign-up code", "Hello $name, your code is $code. It works for 15 minutes.", code = code)
    return ok("sent" to true, "email" to email, "minor" to minor)
}

private fun StubState.signupStudent(req: Req): Res {
    val email = req.trimmed("email").lowercase(); val code = req.trimmed("code")
    if (email.isEmpty()) fail(400, "Email is required.")
    if (code.isEmpty()) fail(400, "Enter the code we emailed you.")
    val p = pendingSignups[email] ?: fail(400, "We have no code waiting for this email. Tap \"Send again\" for a new one.")
    if (now() - p.sentAt > CODE_TTL_MS) {
        pendingSignups.remove(email)
        fail(400, "That code has expired. Tap \"Send again\" for a new one.")
    }
    if (code != p.code) fail(400, "That code is not right. Check the email and try again.")
    val password = req.str("password").orEmpty()
    if (!p.minor && password.length < 8) fail(400, "Choose a password of at least 8 characters.")
    if (accountByEmail(email) != null) fail(409, "An account with this email already exists. Please sign in.")
    pendingSignups.remove(email)
    val a = Account(
        userId = newId("usr"), role = "student", name = p.name, email = email, password = if (p.minor) null else password,
        grade = p.grade, independent = true, plan = "trial", planExpiry = today().plusDays(14).toString(),
        dob = p.dob, phone = p.phone, schoolName = p.schoolName, parentName = p.parentName, parentEmail = p.parentEmail,
        pendingParent = p.minor, createdAt = now(),
    )
    a.consent.clear(); a.consent += p.purposes.ifEmpty { listOf("account") }
    accounts[a.userId] = a
    if (p.minor) {
        mailParentLink(a, "account")
        return ok("pendingParentConsent" to true, "parentEmail" to mask(a.parentEmail), "emailFailed" to false,
            "message" to "Almost done! We emailed your parent or guardian a link to approve your account.")
    }
    return ok("user" to userJson(a), "school" to schoolJson(a), "billing" to billingJson(a), "emailFailed" to false,
        "message" to "Account created! You are signed in.", cookie = sessionCookie(newSession(a.userId)))
}

// ------------------------------------------------------------------ privacy

private fun StubState.updateConsent(req: Req): Res {
    val a = signedIn(req)
    val want = req.list("purposes") ?: fail(400, "Send the list of purposes to keep.")
    want.firstOrNull { it !in purposeKeys() }?.let { fail(400, "Unknown purpose: $it.") }
    if ("account" !in want) fail(400, "Account & learning is needed while you have an account. To stop it, delete your account.")
    if (want.any { it !in a.consent }) {
        if (a.schoolManaged) fail(403, "Your school manages these choices. Ask your teacher to switch this on.")
        if (isMinor(a)) {
            a.wantedConsent = want.toSet()
            fail(403, "A parent or guardian needs to switch this on. Use \"Ask my parent\" and we will email them.", "needsParent" to true)
        }
    }
    a.consent.clear(); a.consent += want
    a.wantedConsent = null
    return ok("granted" to granted(a))
}

private fun StubState.updateProfile(req: Req): Res {
    val a = signedIn(req)
    if (a.schoolManaged) fail(403, "Your school manages your details. Ask your teacher to change them.")
    val b = req.body
    b.s("name")?.trim()?.let { if (it.isEmpty() || it.length > 120) fail(400, "Please enter your name (up to 120 characters).") }
    b.s("phone")?.trim()?.let { if (it.length > 40) fail(400, "That phone number is too long.") }
    b.s("parentEmail")?.trim()?.lowercase()?.let { if (it.isNotEmpty() && !EMAIL_RE.matches(it)) fail(400, "Your parent or guardian's email looks invalid.") }
    val grade = b.s("grade")?.trim()?.lowercase()?.let { g ->
        if (g == "" || g == "na") 0 else g.toIntOrNull()?.takeIf { it in 1..12 } ?: fail(400, "Pick a grade from 1 to 12.")
    }
    b.s("name")?.let { a.name = it.trim() }
    b.s("phone")?.let { a.phone = it.trim() }
    b.s("parentName")?.let { a.parentName = it.trim().take(120) }
    b.s("parentEmail")?.let { a.parentEmail = it.trim().lowercase() }
    if (a.independent) {
        b.s("schoolName")?.let { a.schoolName = it.trim().take(160) }
        grade?.let { a.grade = it.takeIf { g -> g > 0 } }
    }
    // The session cookie is re-issued after a profile change (the app then re-reads /api/auth/me).
    req.cookies[SESSION_COOKIE]?.let { sessions.remove(it) }
    return ok("profile" to profileJson(a), cookie = sessionCookie(newSession(a.userId)))
}

private fun StubState.exportData(a: Account): Res = ok(
    "exportedAt" to isoNow(), "noticeVersion" to noticeVersion,
    "account" to obj("userId" to a.userId, "createdAt" to java.time.Instant.ofEpochMilli(a.createdAt).toString()) + profileJson(a),
    "school" to schools[a.schoolId]?.name,
    "classes" to classesOfStudent(a.userId).map { it.name },
    "consent" to obj("granted" to granted(a), "basis" to basis(a)),
    "progress" to progressOf(a.userId).map { progressJson(it) },
    "battles" to obj("solved" to a.solved.toList()),
    "requests" to tickets.filter { it.userId == a.userId }.map { obj("ticketId" to it.ticketId, "type" to it.type) },
)

private operator fun kotlinx.serialization.json.JsonObject.plus(o: kotlinx.serialization.json.JsonObject) =
    kotlinx.serialization.json.JsonObject(this.toMap() + o.toMap())

private fun StubState.deleteAccount(req: Req): Res {
    val a = signedIn(req)
    if (req.trimmed("confirmation") != "DELETE") fail(400, "Type DELETE (in capitals) to confirm.")
    if (a.role == "principal") fail(409,
        "A principal account closes the whole school. Please raise an erasure request and we will help you close it properly.")
    if (a.schoolManaged) fail(409,
        "Your school manages your account. Ask your teacher or principal to delete it, or raise an erasure request.", "schoolManaged" to true)
    val password = req.str("password").orEmpty()
    if (password.isEmpty()) fail(400, "Enter your password to confirm it's you.")
    if (password != a.password) fail(400, "Password is incorrect.")
    val erased = erase(a.userId)
    return ok("erased" to erased, cookie = CLEAR_COOKIE)
}

private fun StubState.grievance(req: Req): Res {
    // GrievanceRequest's fields; those left at their defaults (phone, account, confirm, website) may be absent.
    fun field(key: String) = req.str(key)?.trim().orEmpty()
    val name = field("name"); val email = field("email").lowercase()
    val message = field("message"); val type = field("type")
    val role = field("role").ifEmpty { "other" }
    val phone = field("phone"); val account = field("account")
    if (name.isEmpty() || email.isEmpty() || message.isEmpty()) fail(400, "Please give your name, email and a description of your request.")
    if (!EMAIL_RE.matches(email)) fail(400, "That email looks invalid.")
    if (type !in GRIEVANCE_TYPES) fail(400, "Please choose what kind of request this is.")
    if (role !in GRIEVANCE_ROLES) fail(400, "Please choose who is making the request.")
    val confirmed = (req.body["confirm"] as? JsonPrimitive)?.contentOrNull ?: "true"
    if (confirmed != "true") fail(400, "Please confirm the information is accurate.")
    if (field("website").isNotEmpty()) fail(400, "This request could not be accepted.")
    if (name.length > 120 || email.length > 160 || phone.length > 40 || account.length > 200 || message.length > 4000)
        fail(400, "One of the fields is too long.")
    val ticketId = "DSR-${today().format(DateTimeFormatter.BASIC_ISO_DATE)}-${randomLetters(6)}"
    tickets += Ticket(ticketId, current(req)?.userId, name, email, role, type, account, message, now())
    sendMail(email, "We received your request $ticketId", "Hello $name, we received your $type request ($ticketId) and will reply within 30 days.")
    return ok("ticketId" to ticketId)
}
