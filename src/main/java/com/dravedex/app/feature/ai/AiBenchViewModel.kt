/*
 * Drives a chat-style build screen where each prompt is redacted and packed with the current code
 * and project choices into a JSON body, sent through the studio API, and turned into a
 * BuildOutcome by BuildParser. A Pending outcome is polled by job id until it resolves or the
 * ceiling passes. A Built or Failed outcome is then folded into the one BenchUi state flow the
 * screen observes. While the busy flag is set, send ignores new prompts. The init block reads the
 * boot request from AiBenchHolder once and may start the first build itself.
 */
package com.dravedex.app.feature.ai

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.privacy.Redact
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Runs the AI build chat: sends prompts to the studio server, polls pending builds
 * and keeps the screen state.
 */
class AiBenchViewModel : ViewModel() {

    /**
     * Single holder of screen state; every change goes through update with copy, so observers get
     * whole snapshots rather than partial edits.
     */
    private val _ui = MutableStateFlow(BenchUi())
    val ui: StateFlow<BenchUi> = _ui.asStateFlow()

    /**
     * Lazy, so the Retrofit service is created on the first server call inside a build, not when
     * the view model is constructed.
     */
    private val studio: StudioApi by lazy { AppContainer.retrofit.create(StudioApi::class.java) }
    /**
     * Holds the most recently launched build so cancel can stop it; each send replaces it.
     */
    private var job: Job? = null

    init {
        // With no boot request the state stays the default BenchUi and nothing is sent.
        val boot = AiBenchHolder.request
        if (boot != null) {
            _ui.value = BenchUi(
                request = boot,
                used = AiBenchHolder.lastUsed,
                limit = boot.dailyLimit,
                picks = boot.picks,
                log = listOf(
                    LogLine(
                        LogRole.Note,
                        "CodeShaala AI: build anything you can describe. Tell me what to change and I will rebuild it.",
                    ),
                ),
            )
            // Order matters: a missing connection is reported before consent is checked, and
            // consent-off sets the flag that send refuses on, so neither case starts a build. Both
            // sending branches pass no nextPicks, so the boot picks already in state are used.
            when {
                !boot.configured ->
                    append(LogLine(LogRole.Error, BuildParser.MSG_NOT_CONNECTED))
                !boot.aiConsent -> _ui.update { it.copy(aiConsentOff = true) }
                boot.options.isNotEmpty() -> {
                    // The chosen options are shown once as a note before the first silent build of
                    // the brief.
                    append(LogLine(LogRole.Note, "Your choices: " + AiLogic.choicesShort(boot.options, boot.picks)))
                    send(boot.brief, echo = false)
                }
                else ->
                    send(
                        boot.brief,
                        echo = false,
                        nextPicks = null,
                    )
            }
            // Load the kit in the background.
            viewModelScope.launch { StudioKit.load() }
        }
    }

    /**
     * Used only during init, before any build is running.
     */
    private fun append(line: LogLine) = _ui.update { it.copy(log = it.log + line) }

    // ---- input + view controls ----------------------------------------------------

    fun setInput(text: String) = _ui.update { it.copy(input = text.take(2000)) }
    /**
     * Code and preview views are exclusive: toggling code in either direction hides the preview.
     */
    fun toggleCode() = _ui.update { it.copy(showCode = !it.showCode, showPreview = false) }
    /**
     * Showing or hiding the preview also hides the code view.
     */
    fun setPreview(on: Boolean) = _ui.update { it.copy(showPreview = on, showCode = false) }

    /** Switches the view (0 = Preview, 1 = Code). */
    fun setView(index: Int) = _ui.update {
        // Any index other than 0 or 1 hides both views.
        it.copy(showPreview = index == 0, showCode = index == 1)
    }

    /** Sends what was typed in the input box as a new prompt. */
    fun sendInput() {
        // Only trimmed, non-blank text is sent; the box is cleared before send runs its own
        // checks.
        val text = _ui.value.input.trim()
        if (text.isEmpty()) return
        _ui.update { it.copy(input = "") }
        send(text)
    }

    /** Marks the build as reported and clears it. */
    fun markReported() = _ui.update {
        // Clearing the code and hiding both views leaves nothing to preview; the reported flag
        // stays set.
        it.copy(
            reported = true,
            code = "",
            remixes = emptyList(),
            showCode = false,
            showPreview = false,
            log = it.log + LogLine(LogRole.Note, "You reported this build. Thanks for telling us."),
        )
    }

    /** Resends the last prompt without echoing it. */
    fun retry() {
        // lastPrompt is set by every accepted send, so this repeats change and fix prompts too;
        // echo is off so the log does not show the prompt twice.
        val prompt = _ui.value.lastPrompt.takeIf { it.isNotBlank() } ?: return
        send(prompt, echo = false)
    }

    /** Changes one of the options and rebuilds with the new pick. */
    fun changeChoice(option: AiOption, choiceIndex: Int) {
        // An out-of-range index, or any change while a build runs, is ignored.
        if (option.choices.getOrNull(choiceIndex) == null || _ui.value.busy) return
        // An option with no stored pick counts as choice 0, so picking index 0 for it does
        // nothing.
        if ((_ui.value.picks[option.id] ?: 0) == choiceIndex) return // same pick: no-op
        // The new picks are passed along rather than stored; they are committed only when a build
        // returns code.
        val nextPicks = _ui.value.picks + (option.id to choiceIndex)
        send(
            AiLogic.changePrompt(option, option.choices[choiceIndex]),
            echo = true,
            nextPicks = nextPicks,
        )
    }

    // ---- the build pipeline --------------------------------------------------------

    fun send(text: String, echo: Boolean = true, nextPicks: Map<String, Int>? = null) {
        // Refuses while busy, on blank text, or when AI consent is off.
        if (_ui.value.busy || text.isBlank() || _ui.value.aiConsentOff) return
        // State is set before the coroutine starts, so the spinner and the echoed prompt appear at
        // once and old remix ideas and the blocked flag are cleared.
        _ui.update {
            it.copy(
                busy = true,
                busySince = SystemClock.elapsedRealtime(),
                lastPrompt = text,
                remixes = emptyList(),
                aiBlocked = false,
                log = if (echo) it.log + LogLine(LogRole.User, text) else it.log,
            )
        }
        // Project details come from the boot request; with none, empty strings and no choices are
        // sent.
        val request = _ui.value.request
        job = viewModelScope.launch {
            try {
                val body = buildJsonObject {
                    // Strip personal details from the prompt before it is sent.
                    put("prompt", Redact.pii(text))
                    // The current code is sent so the server can change the existing program
                    // instead of starting over.
                    put("currentCode", _ui.value.code)
                    put("mode", AiLogic.BUILD_MODE)
                    put("project", buildJsonObject {
                        put("name", request?.projectName ?: "")
                        put("brief", request?.brief ?: "")
                        // Pending picks take precedence, so the server sees the new choice even
                        // though state still holds the old one.
                        put("choices", AiLogic.choicesText(request?.options ?: emptyList(), nextPicks ?: _ui.value.picks))
                    })
                }
                // If the first attempt failed without an HTTP response within 15s,
                // retry it once after a short pause.
                val startedAt = System.currentTimeMillis()
                // Example: a network error after 2 s (no HTTP code) is retried once after 0.8 s; a
                // client timeout carries 504 and is not retried.
                var out = timed { studio.build(body) }
                if (out is BuildOutcome.Failed && out.httpCode == null &&
                    System.currentTimeMillis() - startedAt < 15_000
                ) {
                    delay(800)
                    out = timed { studio.build(body) }
                }
                // The ceiling starts after the first call returns, so the whole wait can exceed it
                // by that call's time.
                val deadline = System.currentTimeMillis() + POLL_CEILING_MS
                while (out is BuildOutcome.Pending) {
                    if (System.currentTimeMillis() > deadline) {
                        out = BuildOutcome.Failed(BuildParser.MSG_TOO_LONG, httpCode = null)
                        break
                    }
                    delay(POLL_DELAY_MS)
                    // Copied into a val because out is reassigned inside the loop.
                    val jobId = out.jobId
                    val polled = timed { studio.result(jobId) }
                    // A poll that failed without an HTTP response is ignored and the wait goes on.
                    out = if (polled is BuildOutcome.Failed && polled.httpCode == null) out else polled
                }
                // Pending cannot survive the loop; its branch only makes the when exhaustive.
                when (out) {
                    is BuildOutcome.Failed -> _ui.update {
                        // Example: a failure with limitReached true sets aiBlocked false, so no
                        // retry is offered.
                        it.copy(
                            busy = false,
                            busySince = 0L,
                            // Offer retry only when the limit isn't reached and AI consent isn't off.
                            aiBlocked = !out.limitReached && !out.aiConsentOff,
                            aiConsentOff = out.aiConsentOff,
                            log = it.log + LogLine(LogRole.Error, out.message),
                            // Remix ideas only once there is code to remix.
                            remixes = if (it.code.isNotEmpty()) {
                                // At most three remix ideas from the boot request.
                                it.request?.remixes.orEmpty().take(3)
                            } else {
                                emptyList()
                            },
                        )
                    }
                    is BuildOutcome.Built -> {
                        // Saved to the holder so a later view model starts with the latest usage
                        // count.
                        out.used?.let { AiBenchHolder.lastUsed = it }
                        // Server usage and limit replace the shown values only when present.
                        _ui.update { s ->
                            s.copy(
                                busy = false,
                                busySince = 0L,
                                used = out.used ?: s.used,
                                limit = out.limit ?: s.limit,
                            )
                        }
                        // A blank AI message adds nothing to the log.
                        if (out.message.isNotBlank()) {
                            _ui.update { it.copy(log = it.log + LogLine(LogRole.Ai, out.message)) }
                        }
                        val html = out.html
                        // A program arrived: preview opens, any reported bug is cleared, and the
                        // pending picks become current.
                        if (html != null) {
                            _ui.update {
                                it.copy(
                                    code = html,
                                    showCode = false,
                                    showPreview = true,
                                    bug = null,
                                    picks = nextPicks ?: it.picks,
                                    remixes = it.request?.remixes.orEmpty().take(3),
                                    log = it.log +
                                        LogLine(LogRole.Note, "Your project is ready. Tap Preview to run it, or ask me to change anything."),
                                )
                            }
                        } else {
                            // No program: a notice is shown as the AI's reply, and retry is
                            // offered only if there is no code yet.
                            val reply = out.notice
                            _ui.update {
                                val fallback = it.code.isEmpty()
                                if (reply != null) {
                                    it.copy(
                                        aiBlocked = fallback,
                                        remixes = if (it.code.isNotEmpty()) {
                                            it.request?.remixes.orEmpty().take(3)
                                        } else {
                                            emptyList()
                                        },
                                        // The AI's own words.
                                        log = it.log + LogLine(LogRole.Note, reply),
                                    )
                                } else {
                                    // Neither program nor notice: an error line and the retry
                                    // offer.
                                    it.copy(
                                        aiBlocked = true,
                                        log = it.log +
                                            LogLine(LogRole.Error, "The AI did not send a program this time. Try asking again."),
                                    )
                                }
                            }
                        }
                    }
                    is BuildOutcome.Pending -> Unit
                }
            } finally {
                // Any path that didn't set a result (cancellation or an unexpected throw)
                // must clear the spinner so a new send is possible.
                if (_ui.value.busy) _ui.update {
                    // Runs only if no branch above cleared busy; when no code exists it flips
                    // aiBlocked.
                    it.copy(
                        busy = false,
                        busySince = 0L,
                        aiBlocked = it.code.isEmpty() && !it.aiBlocked,
                    )
                }
            }
        }
    }

    /** Stops a running build from the UI. */
    fun cancel() {
        // Cancels the coroutine, then clears busy here, so the job's finally block sees busy false
        // and leaves this state alone.
        job?.cancel()
        _ui.update {
            it.copy(
                busy = false,
                busySince = 0L,
                // Offer retry; remix ideas only when there is code.
                aiBlocked = true,
                log = it.log + LogLine(LogRole.Note, "Stopped. Tap Try again, or ask for something smaller."),
                remixes = if (it.code.isNotEmpty()) {
                    // At most three remix ideas, and only when there is code.
                    it.request?.remixes.orEmpty().take(3)
                } else {
                    emptyList()
                },
            )
        }
    }

    // ---- error detection -------------------------------------------------------------

    fun setBug(message: String?) {
        // An unchanged message, including null to null, leaves the state untouched.
        if (_ui.value.bug == message) return
        _ui.update { it.copy(bug = message) }
    }

    /** Fix it -> map the problem back to a prompt and rebuild. */
    fun fixIt() {
        // Without a reported bug there is nothing to fix.
        val problem = _ui.value.bug ?: return
        _ui.update {
            it.copy(bug = null, log = it.log + LogLine(LogRole.User, "🛠 Fix it"))
        }
        send(AiLogic.fixPrompt(problem), echo = false)
    }

    /**
     * Server call with a client-side cap; running past it becomes a 504 failure.
     */
    private suspend fun timed(block: suspend () -> Response<ResponseBody>): BuildOutcome =
        withTimeoutOrNull(HTTP_CAP_MS) { call(block) } ?: BuildOutcome.Failed(
            BuildParser.MSG_TOO_LONG,
            httpCode = 504,
        )

    /**
     * Runs the request on the IO dispatcher and hands the status code with the body text, or error
     * body for non-2xx, to BuildParser.
     */
    private suspend fun call(block: suspend () -> Response<ResponseBody>): BuildOutcome =
        withContext(Dispatchers.IO) {
            try {
                val response = block()
                val text = if (response.isSuccessful) {
                    response.body()?.string()
                } else {
                    response.errorBody()?.string()
                }
                BuildParser.parse(response.code(), text)
            } catch (e: CancellationException) {
                throw e
            } catch (_: IOException) {
                // Transport errors carry no HTTP code, which makes them eligible for the single
                // retry and ignorable while polling.
                BuildOutcome.Failed(BuildParser.MSG_NETWORK, httpCode = null)
            } catch (_: Exception) {
                // Any other error, such as one thrown while parsing, becomes a generic failure
                // with no HTTP code.
                BuildOutcome.Failed(BuildParser.MSG_GENERIC, httpCode = null)
            }
        }

    companion object {
        /**
         * Example: with a 240 s ceiling and 1.5 s between polls, at most about 160 polls run,
         * fewer since each call takes time.
         */
        private const val POLL_DELAY_MS = 1_500L
        /**
         * Counted from the end of the first build call.
         */
        private const val POLL_CEILING_MS = 240_000L
        // Client-side cap for a single server call.
        private const val HTTP_CAP_MS = 50_000L
    }
}
