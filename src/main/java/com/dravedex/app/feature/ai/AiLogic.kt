package com.dravedex.app.feature.ai

import kotlin.random.Random

/**
 * Pure text/rule helpers for the AI ideas builder. Everything here is a
 * String/list transform with no Android or ViewModel dependency.
 */
object AiLogic {

    /** Safety-note copy about where the idea is sent. */
    const val AI_NOTICE =
        "Your idea is sent to an AI service (Microsoft Azure / Google) to generate code."
    /**
     * This is the same as AI_NOTICE with the privacy advice added, so a change to the first
     * sentence has to be made in both.
     */
    const val AI_NOTICE_LONG =
        "Your idea is sent to an AI service (Microsoft Azure / Google) to generate code. " +
            "Don't type your name, phone number, email or anyone else's details — we remove " +
            "emails and phone numbers automatically."

    /**
     * JavaScript put in front of the sound kit in a page:
     *   • if the page has no `speechSynthesis`, a stand-in that logs each spoken line to the
     *     console with the `\u0001cw:speak:` prefix and fires `onend` after a short delay;
     *   • shrinks a page wider than the screen so nothing is cut off on the right;
     *   • logs the first uncaught error or rejected promise with the `\u0001cw:error:` prefix.
     */
    val SANDBOX_SHIM: String = """
(function () {
  var P = '\u0001cw:';
  function send(kind, text) { try { console.log(P + kind + ':' + String(text == null ? '' : text).slice(0, 300)); } catch (e) {} }
  if (!window.speechSynthesis || !window.SpeechSynthesisUtterance) {
    window.SpeechSynthesisUtterance = function (t) { this.text = String(t == null ? '' : t); this.lang = 'en-IN'; this.rate = 1; this.pitch = 1; this.volume = 1; };
    window.speechSynthesis = {
      speaking: false, pending: false, paused: false,
      speak: function (u) { send('speak', u && u.text != null ? u.text : u); if (u && typeof u.onend === 'function') setTimeout(function () { try { u.onend({}); } catch (e) {} }, 1200); },
      cancel: function () {}, pause: function () {}, resume: function () {},
      getVoices: function () { return []; }, addEventListener: function () {}, removeEventListener: function () {}
    };
  }
  // Shrink a page that is wider than the phone so nothing is cut off on the right.
  function fit() {
    try {
      var d = document.documentElement; d.style.zoom = '';
      var w = Math.max(d.scrollWidth, document.body ? document.body.scrollWidth : 0);
      if (w > window.innerWidth + 1) d.style.zoom = (window.innerWidth / w).toFixed(3);
      d.style.overflowX = 'hidden';
    } catch (e) {}
  }
  window.addEventListener('load', function () { fit(); setTimeout(fit, 600); });
  window.addEventListener('resize', function () { setTimeout(fit, 50); });
  var sent = false;
  function bug(m) { if (sent) return; sent = true; send('error', m || 'The program stopped with an error.'); }
  window.addEventListener('error', function (e) { bug(e && (e.message || (e.error && e.error.message))); });
  window.addEventListener('unhandledrejection', function (e) { bug(e && e.reason && (e.reason.message || e.reason)); });
})();""".trimIndent()

    const val BUILD_MODE = "lite"

    /**
     * The prompt the "Fix it" button sends as a second build request. The error text is
     * capped at 300 chars so a runaway log can't blow up the prompt.
     */
    fun fixPrompt(problem: String): String =
        "The program has a bug: " + problem.take(300) +
            "\nFind and fix it so everything works on a phone " +
            "(every button responds, nothing is cut off, sounds play on tap). " +
            "Keep everything else the same."

    /**
     * Grade tab label: "⭐ Grade 4 bonus" for a bonus band, plain "Grade 4" otherwise.
     */
    fun tabLabel(b: AiBand): String =
        if (b.isBonus) "⭐ Grade ${b.grade} bonus" else "Grade ${b.grade}"

    /** Should build cards for this band's grade show the talk chip? Only grades 1 to 3. */
    fun canSpeak(b: AiBand): Boolean = b.grade in 1..3

    /**
     * The progress line under the band tabs: "You've unlocked 3 of 8 builds" for
     * students, "Teacher preview: all 8 builds are open" in preview.
     * null when the band has no progress.
     */
    fun progressLine(b: AiBand, preview: Boolean): String? =
        b.progress?.let { p ->
            if (preview) "Teacher preview: all ${p.total} builds are open"
            else "You've unlocked ${p.unlocked} of ${p.total} builds"
        }

    /**
     * "More to discover" count for locked cards: locked builds not already shown in
     * [AiBand.nextUp], never below zero.
     */
    fun moreToDiscover(b: AiBand): Int =
        (b.lockedCount - b.nextUp.size).coerceAtLeast(0)

    /**
     * Is this build new? True if the project is flagged `isNew` or its id is in the
     * band's `newProjects`.
     */
    fun isNew(b: AiBand, p: AiProject): Boolean =
        p.isNew || p.id in b.newProjects

    /**
     * The usage counter text: "2 / 3 builds today" or "2 builds today" when there is
     * no positive limit.
     */
    fun usageText(used: Int, limit: Int?): String = if (limit != null && limit > 0)
        "$used / $limit builds today"
    else "$used builds today"

    /** The picked [AiChoice] for an option: the stored pick, else the first one. */
    private fun pick(o: AiOption, picks: Map<String, Int>): AiChoice? =
        o.choices.getOrNull(picks[o.id] ?: 0) ?: o.choices.firstOrNull()

    /**
     * A readable summary of the user's picks, one line per option
     * (e.g. "- How the user wins → Tap one as fast as it flies"), with the choice's
     * `say` added in parentheses when present.
     */
    fun choicesText(options: List<AiOption>, picks: Map<String, Int>): String =
        options.mapNotNull { o ->
            pick(o, picks)?.let { c ->
                val extra = c.say?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""
                "- ${o.ask} → ${c.label}$extra"
            }
        }.joinToString("\n")

    /**
     * A compact one-line recap of the picks, e.g. "🏁 Tap one as fast as it flies  ·  ✨ A sparkle".
     */
    fun choicesShort(options: List<AiOption>, picks: Map<String, Int>): String =
        options.mapNotNull { o ->
            pick(o, picks)?.let { c -> "${c.emoji} ${c.label}" }
        }.joinToString("  ·  ")

    /**
     * The build prompt for a per-feature change: "Change it: <ask> → <label> (<say>)".
     */
    fun changePrompt(o: AiOption, c: AiChoice): String {
        // A null, empty or all-space say adds nothing, so the prompt never ends with an empty
        // "()"; this matches the wording in choicesText.
        val extra = c.say?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""
        return "Change it: ${o.ask} → ${c.label}$extra"
    }

    /** A pick map with every option on its first (index 0) choice. */
    fun defaultPicks(options: List<AiOption>): Map<String, Int> =
        options.associate { it.id to 0 }

    /** A pick map with a random choice per option. [rnd] is injectable for tests. */
    fun randomPicks(options: List<AiOption>, rnd: Random = Random.Default): Map<String, Int> =
        options.associate { o ->
            o.id to if (o.choices.isEmpty()) 0 else rnd.nextInt(o.choices.size)
        }

    /**
     * Injects [SANDBOX_SHIM] and the sound [kit] into [html], right after the `<head>`,
     * `<html>` or doctype tag (whichever is found first), or at the very start otherwise.
     * Returns [html] unchanged when the kit is missing or blank, the page is empty, or the
     * page already carries the kit.
     */
    fun withKit(html: String, kit: String?): String {
        // An empty page gets no scripts at all, even when a kit is supplied.
        if (kit.isNullOrBlank() || html.isEmpty()) return html
        // This marker text is looked for anywhere in the page, so calling this a second time on
        // its own output, or on a page that already names the kit, adds nothing.
        if (html.contains("CodeShaala sound kit")) return html
        // A "</script" inside the kit would close its script tag early, so escape it.
        val safe = kit.replace(Regex("</script", RegexOption.IGNORE_CASE), "<\\\\/script")
        val script = "<script>\n$SANDBOX_SHIM\n</script>\n<script>\n$safe\n</script>\n"
        // The head tag is tried first, then html, then the doctype, so the scripts land as early
        // as the page allows; with none of them the scripts go at the very start.
        val m = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html)
            ?: Regex("<html[^>]*>", RegexOption.IGNORE_CASE).find(html)
            ?: Regex("<!doctype[^>]*>", RegexOption.IGNORE_CASE).find(html)
        // Splicing after the match keeps the opening tag whole; m.range.last is the tag's closing
        // '>', so for "<head>" at index 0 the script starts at index 6.
        return if (m != null) html.substring(0, m.range.last + 1) + "\n" + script +
            html.substring(m.range.last + 1)
        else script + html
    }

    /**
     * Index into [BUILD_STAGES] for the build loader at [seconds] elapsed:
     * 0 under 3s, 1 under 7s, 2 under 12s, then 3.
     */
    fun stageAt(seconds: Int): Int = when {
        // The limits are exclusive: 3 seconds already gives stage 1 and 12 seconds gives stage 3,
        // the last index of BUILD_STAGES. Negative seconds give 0.
        seconds < 3 -> 0
        seconds < 7 -> 1
        seconds < 12 -> 2
        else -> 3
    }

    /** The stage lines shown on the build loader. */
    val BUILD_STAGES = listOf(
        "Reading your idea",
        "Drawing the screen",
        "Adding sounds",
        "Testing it",
    )

    /** Tip lines for the build loader. */
    val BUILD_TIPS = listOf(
        "Tip: you can say \"make it pink\" or \"add a timer\".",
        "Tip: tap Code to peek at the HTML the AI wrote.",
        "Tip: small changes build fastest. Ask for one thing at a time.",
        "Tip: tap Save to keep your project in Downloads.",
    )

    /** The idea-box starter chips, in display order (emoji → starter). */
    val IDEA_STARTERS = listOf(
        "🥭" to "A catch-the-falling-mangoes game",
        "🥁" to "A tabla and dhol drum pad",
        "🧮" to "A times-table quiz with stars",
        "🌸" to "A rangoli colouring toy",
        "🚀" to "A rocket that counts down and launches",
        "🐘" to "Tap the animal, hear its sound",
    )

    /** The quick tweak chips, in order (emoji → tweak). */
    val QUICK_TWEAKS = listOf(
        "⚡" to "Make it faster",
        "🎨" to "Change the colours",
        "🔊" to "Add more sounds",
        "🔍" to "Make everything bigger",
        "⭐" to "Add a score and stars",
    )
}
