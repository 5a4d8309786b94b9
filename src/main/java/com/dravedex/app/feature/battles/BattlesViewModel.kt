package com.dravedex.app.feature.battles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.appJson
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * Drives the Battles home. Loads the contest list, today's scoreboard, the user's standing
 * and the leaderboard concurrently. Results decode with the shared [appJson]; individual
 * calls keep the previous value on failure so one failure doesn't blank the whole screen.
 * The board responds to its scope/kind chips.
 */
class BattlesViewModel : ViewModel() {

    private val _ui = MutableStateFlow(BattlesUi())
    val ui: StateFlow<BattlesUi> = _ui.asStateFlow()

    init { refresh(initial = true) }

    fun refresh(initial: Boolean = false) {
        viewModelScope.launch {
            // The spinner and list error reset only on first load or when no list has ever
            // arrived; later refreshes update quietly over the content already shown.
            if (initial || _ui.value.list == null) _ui.value = _ui.value.copy(loading = true, error = null)

            // Chips are read once before the fetch; the board is kept only if they are unchanged
            // when it arrives (a chip change loads its own board).
            val scope = _ui.value.boardScope
            val kind = _ui.value.boardKind
            coroutineScope {
                val list = async { get("battles/list") { appJson.decodeFromJsonElement(BattleListResponse.serializer(), it) } }
                val today = async { get("battles/today") { appJson.decodeFromJsonElement(TodayResponse.serializer(), it) } }
                val me = async { get("battles/me") { appJson.decodeFromJsonElement(BattleMe.serializer(), it) } }
                val board = async { loadBoard(scope, kind) }

                // All four calls run concurrently; each await returns an ApiResult rather than
                // throwing, so one failure leaves the others intact.
                val listR = list.await()
                val todayR = today.await()
                val meR = me.await()
                val boardR = board.await()

                // Time is taken after the responses arrive, so the offset to serverNow includes
                // the request latency.
                val nowMs = System.currentTimeMillis()
                val current = _ui.value
                // Reads the state again after the awaits, so chip changes or other writes made in
                // the meantime are kept.
                _ui.value = current.copy(
                    loading = false,
                    error = if (current.list == null) (listR as? ApiResult.Failure)?.message else null,
                    list = (listR as? ApiResult.Success)?.value ?: current.list,
                    today = (todayR as? ApiResult.Success)?.value ?: current.today,
                    me = (meR as? ApiResult.Success)?.value ?: current.me,
                    clockOffsetMs = (todayR as? ApiResult.Success)?.value
                        ?.let { ContestClock.offset(it.contest.serverNow, nowMs) } ?: current.clockOffsetMs,
                ).withBoard(scope, kind, boardR)
            }
        }
    }

    /** Reloads today's contest, the user's standing and the board, leaving the list as it is. */
    fun refetchContest() {
        viewModelScope.launch {
            // Unlike refresh, these three calls run one after another.
            val todayR = get("battles/today") { appJson.decodeFromJsonElement(TodayResponse.serializer(), it) }
            val meR = get("battles/me") { appJson.decodeFromJsonElement(BattleMe.serializer(), it) }
            val scope = _ui.value.boardScope
            val kind = _ui.value.boardKind
            val boardR = loadBoard(scope, kind)

            val nowMs = System.currentTimeMillis()
            val current = _ui.value
            _ui.value = current.copy(
                today = (todayR as? ApiResult.Success)?.value ?: current.today,
                me = (meR as? ApiResult.Success)?.value ?: current.me,
                clockOffsetMs = (todayR as? ApiResult.Success)?.value
                    ?.let { ContestClock.offset(it.contest.serverNow, nowMs) } ?: current.clockOffsetMs,
            ).withBoard(scope, kind, boardR)
        }
    }

    /** Takes a board fetched for scope and kind, unless the chips have changed since (that change loads its own board). */
    private fun BattlesUi.withBoard(scope: String, kind: String, r: ApiResult<LeaderboardResponse>): BattlesUi =
        if (scope != boardScope || kind != boardKind) this
        else copy(board = (r as? ApiResult.Success)?.value ?: board, boardError = boardError(r))

    /** A guest can't read the leaderboard — surface that as a sign-in prompt, not a raw error. */
    private fun boardError(r: ApiResult<LeaderboardResponse>): String? = when (r) {
        is ApiResult.Success -> null
        is ApiResult.Failure -> if (r.httpCode == 401) BoardKind.MSG_SIGN_IN else r.message
    }

    fun setBoardScope(scope: String) {
        if (scope == _ui.value.boardScope) return
        _ui.value = _ui.value.copy(boardScope = scope); reloadBoard()
    }

    fun setBoardKind(kind: String) {
        if (kind == _ui.value.boardKind) return
        _ui.value = _ui.value.copy(boardKind = kind); reloadBoard()
    }

    /**
     * Sets the loading flag synchronously, before the launch, so the UI shows it on the same frame
     * as the chip change.
     */
    private fun reloadBoard() {
        _ui.value = _ui.value.copy(boardLoading = true)
        val scope = _ui.value.boardScope
        val kind = _ui.value.boardKind
        viewModelScope.launch {
            val r = loadBoard(scope, kind)
            // Drop the result if the chips changed again while it was in flight.
            if (scope == _ui.value.boardScope && kind == _ui.value.boardKind) {
                // Unlike refresh, a failed board result clears the old board, because it belongs
                // to the previous chips.
                _ui.value = _ui.value.copy(
                    board = (r as? ApiResult.Success)?.value,
                    boardLoading = false,
                    boardError = boardError(r),
                )
            }
        }
    }

    /**
     * Scope and kind become query parameters through BoardKind.query.
     */
    private suspend fun loadBoard(scope: String, kind: String): ApiResult<LeaderboardResponse> =
        get("battles/leaderboard", BoardKind.query(scope, kind)) {
            appJson.decodeFromJsonElement(LeaderboardResponse.serializer(), it)
        }

    /**
     * Fetches [path] and decodes the payload with [parse]; a decode error becomes a Parse
     * failure, other failures pass through unchanged.
     */
    private suspend fun <T> get(
        path: String,
        query: Map<String, String> = emptyMap(),
        parse: (JsonElement) -> T,
    ): ApiResult<T> = when (val r = apiCall { AppContainer.api.getJson(path, query) }) {
        is ApiResult.Success -> try {
            // A parse failure replaces the decode exception's message with a generic one, so
            // decoder details never reach the screen.
            ApiResult.Success(parse(r.value))
        } catch (_: Exception) {
            ApiResult.Failure(ApiResult.Kind.Parse, ApiResult.MSG_GENERIC)
        }
        is ApiResult.Failure -> r
    }
}
