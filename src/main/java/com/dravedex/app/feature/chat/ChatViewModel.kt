/*
 * Holds the chat screen's state in one StateFlow and carries each question through a network call.
 * send appends the user's message and clears the input, then ask sets busy and launches a
 * coroutine that posts to "chat". The result appends a Bot or Error message and clears busy.
 * lastFailedQuestion holds what retry can resend, and aiBlocked marks a consent-required failure.
 * busy stops requests from overlapping, because send and retry both return early while a request
 * is in flight.
 */
package com.dravedex.app.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

class ChatViewModel : ViewModel() {
    private val _ui = MutableStateFlow(ChatUi())
    val ui: StateFlow<ChatUi> = _ui.asStateFlow()

    /**
     * Input is capped at ChatProtocol.MAX_PROMPT characters, so longer pasted text is cut off
     * without notice.
     */
    fun setInput(text: String) { _ui.value = _ui.value.copy(input = text.take(ChatProtocol.MAX_PROMPT)) }

    /** [pageText] is optional page context sent along with the question. */
    fun send(pageText: String?) {
        val q = _ui.value.input.trim()
        // Blank or whitespace-only input, or a request already in flight, does nothing, and the
        // typed input is left as it is.
        if (q.isEmpty() || _ui.value.busy) return
        _ui.value = _ui.value.copy(
            messages = _ui.value.messages + ChatMessage(ChatRole.User, q),
            input = "",
        )
        ask(q, pageText)
    }

    /** Re-sends the last failed question (after Retry). */
    fun retry(pageText: String?) {
        // No new user message is added here because the question is already in the list from the
        // original send.
        val q = _ui.value.lastFailedQuestion ?: return
        if (_ui.value.busy) return
        ask(q, pageText)
    }

    private fun ask(q: String, pageText: String?) {
        // busy is set before the coroutine launches, so a second tap returns early at once.
        // Clearing lastFailedQuestion hides Retry while the request runs.
        _ui.value = _ui.value.copy(busy = true, lastFailedQuestion = null)
        viewModelScope.launch {
            when (val r: ApiResult<JsonElement> = apiCall { AppContainer.api.postJson("chat", ChatProtocol.body(q, pageText)) }) {
                is ApiResult.Success -> {
                    val reply = ChatProtocol.reply(r.value)
                    // A successful call whose body has no usable reply is treated as a retryable
                    // failure with the generic message.
                    if (reply != null) {
                        _ui.value = _ui.value.copy(messages = _ui.value.messages + ChatMessage(ChatRole.Bot, reply), busy = false)
                    } else {
                        _ui.value = _ui.value.copy(
                            messages = _ui.value.messages + ChatMessage(ChatRole.Error, ApiResult.MSG_GENERIC),
                            busy = false,
                            lastFailedQuestion = q,
                        )
                    }
                }
                is ApiResult.Failure -> {
                    // A 403 with the aiConsent flag set means consent is needed: surface a
                    // consent card instead of a generic message.
                    if (r.httpCode == 403 && r.flag("aiConsent", false)) {
                        // Consent failures offer no Retry. aiBlocked is set to true here and is
                        // not reset anywhere in this class.
                        _ui.value = _ui.value.copy(
                            messages = _ui.value.messages + ChatMessage(ChatRole.Error, r.message),
                            busy = false, lastFailedQuestion = null, aiBlocked = true,
                        )
                    } else {
                        // Rate-limited: show the error without a Retry.
                        val retryable = if (r.httpCode == 429) null else q
                        _ui.value = _ui.value.copy(
                            messages = _ui.value.messages + ChatMessage(ChatRole.Error, r.message),
                            busy = false, lastFailedQuestion = retryable,
                        )
                    }
                }
            }
        }
    }
}
