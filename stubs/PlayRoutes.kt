// Local stand-in for the app's backend (used by the start command and the tests; not the real server).
// CodeBattles (problems, the daily contest from the server clock, points, leaderboards), the AI
// studio and the help chat. The AI is a plain stand-in: no model; the studio build and the chat
// answer are made from the prompt and project with a fixed template.
package stubs

import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

private const val CHAT_DAILY_LIMIT = 100
private const val NEW_WINDOW_MS = 7 * 86_400_000L

internal fun StubState.playRoutes(req: Req): Res? = when (req.path) {
    "battles/list" -> battleList(signedIn(req))
    "battles/today" -> {
        val a = signedIn(req)
        val c = contest(today())
        val solvedToday = contestSolves[c.day.toString()]?.get(a.userId).orEmpty()
        ok("contest" to c.json(now()), "mySolved" to if (a.isStudent) c.problems.map { it.id in solvedToday } else null)
    }
    "battles/me" -> battleMe(signedIn(req))
    "battles/leaderboard" -> leaderboard(req)
    "studio/projects" -> studio(signedIn(req))
    "studio/build" -> { req.need("POST"); build(req) }
    "studio/result" -> {
        val a = signedIn(req)
        val id = req.q("id")?.takeIf { it.isNotBlank() } ?: fail(400, "Which build?")
        val job = jobs[id]?.takeIf { it.userId == a.userId } ?: fail(404, "That build was not found. Please try again.")
        Res(200, job.result)
    }
    "chat" -> { req.need("POST"); chat(req) }
    else -> null
}

// ------------------------------------------------------------------ battles

private class Contest(val day: LocalDate, val startMs: Long, val endMs: Long, val status: String, val problems: List<Problem>, val state: StubState) {
    fun json(now: Long) = obj(
        "contestId" to day.toString(), "status" to status, "startMs" to startMs, "endMs" to endMs, "serverNow" to now,
        "durationMin" to ((endMs - startMs) / 60_000), "slots" to problems.mapIndexed { i, p ->
            val level = state.levels.firstOrNull { it.level == p.level }
            obj("slot" to i + 1, "level" to p.level, "difficulty" to level?.difficulty, "points" to state.pointsOf(p),
                // ids and titles stay hidden until the contest starts
                "id" to p.id.takeIf { status != "upcoming" }, "title" to p.title.takeIf { status != "upcoming" })
        },
    )
}

/** The daily contest runs 20:00–21:00 India time; its status follows the server clock. */
private fun StubState.contest(day: LocalDate): Contest {
    val start = day.atTime(20, 0).atZone(StubState.IST).toInstant().toEpochMilli()
    val end = start + 60 * 60_000L
    val status = when { now() < start -> "upcoming"; now() >= end -> "ended"; else -> "live" }
    return Contest(day, start, end, status, contestProblems(day), this)
}

private fun StubState.battleList(a: Account): Res {
    val trial = isTrial(a)
    val problemsJson = problems.mapIndexed { i, p ->
        obj("id" to p.id, "title" to p.title, "level" to p.level, "difficulty" to levels.firstOrNull { it.level == p.level }?.difficulty,
            "points" to pointsOf(p), "grades" to p.grades, "tags" to p.tags, "solved" to (p.id in a.solved),
            // the free plan opens the first three problems only
            "locked" to (trial && i >= 3))
    }
    return ok("count" to problems.size, "problems" to problemsJson,
        "levels" to levels.map { obj("level" to it.level, "difficulty" to it.difficulty, "points" to it.points, "label" to it.label) })
}

private class Standing(val account: Account, val points: Int, val solved: Int, var rank: Int = 0)

/** Students on a board, ranked by points (equal points share a rank). Only students who allow the leaderboard, plus [me]. */
private fun StubState.standings(me: Account, scope: String, board: String): List<Standing> {
    val todaySolves = contestSolves[today().toString()].orEmpty()
    val rows = accounts.values
        .filter { it.isStudent && !it.pendingParent && ("leaderboard" in it.consent || it.userId == me.userId) }
        .filter { board == "national" || it.schoolId == me.schoolId }
        .map { s ->
            val ids = if (scope == "all") s.solved else todaySolves[s.userId].orEmpty()
            val ps = ids.mapNotNull { id -> problems.firstOrNull { it.id == id } }
            Standing(s, ps.sumOf { pointsOf(it) }, ps.size)
        }
        .filter { scope == "all" || it.points > 0 }
        .sortedWith(compareByDescending<Standing> { it.points }.thenByDescending { it.solved }.thenBy { it.account.name })
    rows.forEach { r -> r.rank = 1 + rows.count { it.points > r.points } }
    return rows
}

private fun shortName(name: String): String {
    val parts = name.trim().split(Regex("\\s+"))
    return if (parts.size < 2) parts.first() else "${parts.first()} ${parts.last().first().uppercaseChar()}."
}

private fun StubState.battleMe(a: Account): Res {
    if (!a.isStudent) return ok("user" to JsonNull)
    val all = standings(a, "all", "national")
    val mine = all.first { it.account.userId == a.userId }
    val c = contest(today())
    val todayIds = contestSolves[c.day.toString()]?.get(a.userId).orEmpty()
    val todayPoints = problems.filter { it.id in todayIds }.sumOf { pointsOf(it) }
    return ok("user" to obj("name" to a.name, "role" to a.role), "points" to mine.points, "solved" to mine.solved,
        "allRank" to mine.rank, "allTotal" to all.size,
        "today" to obj("contestId" to c.day.toString(), "status" to c.status, "solved" to todayIds.size, "points" to todayPoints))
}

private fun StubState.leaderboard(req: Req): Res {
    val a = current(req) ?: fail(401, "Sign in to see the leaderboard.")
    val scope = if (req.q("scope") == "all") "all" else "today"
    val board = if (req.q("board") == "national") "national" else "school"
    val rows = standings(a, scope, board)
    return ok("scope" to scope, "boardKind" to board, "contestId" to today().toString().takeIf { scope == "today" },
        "count" to rows.size,
        "board" to rows.take(50).map { obj("rank" to it.rank, "name" to shortName(it.account.name), "points" to it.points,
            "solved" to it.solved, "you" to (it.account.userId == a.userId)) },
        "youRank" to rows.firstOrNull { it.account.userId == a.userId }?.rank)
}

// ------------------------------------------------------------------ studio

private fun JsonObject.refs(k: String): List<String> =
    (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content?.let(::normRef) } ?: emptyList()

/** CoderLand refs end with "/" (g06/whole-numbers/); lesson refs look like g06-w01. */
private fun normRef(r: String) = r.trim().let { if ('/' in it && !it.endsWith('/')) "$it/" else it }

/** What is still missing to unlock a project: every "all" ref, and enough "any" refs to reach "min". */
private fun missing(unlock: JsonObject?, done: Set<String>): List<String> {
    if (unlock == null) return emptyList()
    val any = unlock.refs("any")
    val need = if (any.isEmpty()) 0 else minOf(maxOf((unlock["min"] as? JsonPrimitive)?.intOrNull ?: 1, 1), any.size)
    val short = need - any.count { it in done }
    return unlock.refs("all").filter { it !in done } + if (short > 0) any.filter { it !in done }.take(short) else emptyList()
}

private fun refLabel(ref: String): String {
    Regex("^g(\\d+)-w(\\d+)$").find(ref)?.let { return "Week ${it.groupValues[2].toInt()} (Grade ${it.groupValues[1].toInt()})" }
    return "CoderLand: " + ref.trimEnd('/').substringAfterLast('/').replace('-', ' ').replaceFirstChar { it.uppercase() }
}

private fun card(p: JsonObject, isNew: Boolean) = obj(
    "id" to p["id"], "emoji" to p["emoji"], "name" to p["name"], "brief" to p["brief"],
    "pitch" to p["pitch"], "kidPitch" to p["pitch"], "remixes" to (p["remixes"] ?: JsonArray(emptyList())),
    "options" to (p["options"] ?: JsonArray(emptyList())), "isNew" to isNew,
)

private fun bandId(grade: Int) = "g%02d".format(grade)

private fun StubState.studio(a: Account): Res {
    val preview = a.isStaff
    val grade = if (preview) 0 else gradeOf(a) ?: studioBands.maxOf { it.grade }
    val doneRows = progressOf(a.userId).filter { it.status == "done" && (it.kind == "lesson" || it.kind == "coderland") }
    val doneAt = doneRows.associate { normRef(it.refId) to it.updatedAt }
    val bands = if (preview) studioBands.sortedBy { it.grade }
        else studioBands.filter { it.grade <= grade }.ifEmpty { studioBands.take(1) }
            .sortedWith(compareBy<StudioBand> { it.grade != grade }.thenByDescending { it.grade })
    val bandsJson = bands.map { band ->
        val isBonus = !preview && band.grade != grade
        val open = mutableListOf<JsonObject>(); val newIds = mutableListOf<String>()
        val locked = mutableListOf<Pair<JsonObject, List<String>>>()
        for (p in band.projects) {
            val unlock = p["unlock"] as? JsonObject
            val miss = if (preview) emptyList() else missing(unlock, doneAt.keys)
            if (miss.isNotEmpty()) { locked += p to miss; continue }
            val refs = unlock?.let { it.refs("all") + it.refs("any") }.orEmpty()
            val latest = refs.mapNotNull { doneAt[it] }.maxOrNull()
            val isNew = !preview && latest != null && now() - latest <= NEW_WINDOW_MS
            if (isNew) newIds += p.s("id")!!
            open += card(p, isNew)
        }
        locked.sortBy { it.second.size }
        obj("id" to bandId(band.grade), "grade" to band.grade, "title" to if (isBonus) "Bonus: ${band.title}" else band.title,
            "blurb" to band.blurb, "isBonus" to isBonus, "preview" to preview, "projects" to open, "newProjects" to newIds,
            "nextUp" to locked.take(3).map { (p, miss) ->
                val tag = "${p.s("emoji").orEmpty()} ${p.s("name").orEmpty()}".trim()
                val hint = if (miss.size <= 2) "Finish ${miss.joinToString(" and ") { refLabel(it) }} to unlock $tag!"
                    else "Finish ${miss.size} more lessons or chapters to unlock $tag!"
                obj("id" to p["id"], "emoji" to p["emoji"], "name" to p["name"], "missing" to miss.size, "hint" to hint)
            },
            "lockedCount" to locked.size, "progress" to obj("unlocked" to open.size, "total" to band.projects.size))
    }
    return ok("grade" to grade, "configured" to true, "dailyLimit" to dailyBuildLimit, "provider" to "stub",
        "suggestedBand" to bandsJson.firstOrNull()?.get("id"), "preview" to preview, "aiConsent" to ("ai" in a.consent),
        "used" to (buildsByDay["${a.userId}|${today()}"] ?: 0), "bands" to bandsJson)
}

private fun aiOff(kind: String): Nothing = fail(403,
    "$kind is switched off for your account. You (or your parent) can switch it on in Privacy & data.", "aiConsent" to false)

private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

private fun StubState.build(req: Req): Res {
    val a = signedIn(req)
    if ("ai" !in a.consent) aiOff("CodeShaala AI")
    val prompt = req.trimmed("prompt")
    if (prompt.isEmpty()) fail(400, "Tell the AI what to build.")
    if (prompt.length > 2000) fail(400, "That is too long. Keep it under 2000 characters.")
    val project = req.body["project"] as? JsonObject
    val name = project?.s("name")?.trim()?.ifEmpty { null } ?: "My app"
    val brief = project?.s("brief")?.trim().orEmpty()
    val choices = project?.s("choices")?.lines()?.map { it.trim().removePrefix("- ") }?.filter { it.isNotEmpty() }.orEmpty()
    val key = "${a.userId}|${today()}"
    val used = buildsByDay[key] ?: 0
    if (used >= dailyBuildLimit) fail(429, "You have used all your builds for today. Come back tomorrow!", "used" to used, "limit" to dailyBuildLimit)
    buildsByDay[key] = used + 1
    val changing = req.trimmed("currentCode").isNotEmpty()
    val version = Regex("<!-- stub build (\\d+) -->").find(req.trimmed("currentCode"))?.groupValues?.get(1)?.toIntOrNull()?.plus(1) ?: 1
    val html = """<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>${esc(name)}</title><!-- stub build $version -->
<style>body{font-family:sans-serif;background:#14123a;color:#fff;text-align:center;padding:24px}
button{font-size:26px;padding:14px 28px;border:0;border-radius:16px;background:#7c5cff;color:#fff}</style></head>
<body><h1>${esc(name)}</h1><p>${esc(brief)}</p><p><em>${esc(prompt.take(300))}</em></p>
${choices.joinToString("") { "<p>${esc(it)}</p>" }}<button id="go">Tap me</button><p id="out">Taps: 0</p>
<script>var n=0;document.getElementById('go').onclick=function(){n++;document.getElementById('out').textContent='Taps: '+n;
if(window.speechSynthesis){speechSynthesis.speak(new SpeechSynthesisUtterance(${JsonPrimitive(name).toString().replace("</", "<\\/")}+' says hi!'))}};</script>
</body></html>"""
    val message = if (changing) "Done! I changed $name: \"${prompt.take(80)}\". Try it in the preview."
        else "I built $name for you! Tap the button to try it. Ask me to change the colours, add sounds or make it faster."
    val result = obj("ok" to true, "message" to message, "html" to html, "used" to used + 1, "limit" to dailyBuildLimit)
    if (!asyncBuilds) return Res(200, result)
    val job = BuildJob(newId("job"), a.userId, result)
    jobs[job.jobId] = job
    return ok("pending" to true, "jobId" to job.jobId, status = 202)
}

private fun StubState.chat(req: Req): Res {
    val a = signedIn(req)
    if ("ai" !in a.consent) aiOff("AI help")
    val prompt = req.trimmed("prompt")
    if (prompt.isEmpty()) fail(400, "Type a question first.")
    if (prompt.length > 2000) fail(400, "That is too long. Keep it under 2000 characters.")
    val key = "chat|${a.userId}|${today()}"
    val asked = buildsByDay[key] ?: 0
    if (asked >= CHAT_DAILY_LIMIT) fail(429, "You have asked a lot of questions today. Come back tomorrow!")
    buildsByDay[key] = asked + 1
    val page = req.trimmed("pageText").removePrefix("Page:").trim().takeIf { it.isNotEmpty() }?.let { " on $it" } ?: ""
    val response = "Good question, ${a.name.substringBefore(' ')}! You asked$page: \"${prompt.take(200)}\"\n\n" +
        "Let's work it out step by step:\n1. Say in your own words what should happen.\n" +
        "2. Try it with a small example first.\n3. Run it and look at what changes.\n\n" +
        "Tell me what you see and I'll give you the next hint."
    return ok("response" to response)
}
