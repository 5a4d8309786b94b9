/*
 * Shows the user's progress list from HomeViewModel state and picks one view: loading, error,
 * empty or the list. Two saveable filters, kind chips and a status toggle, narrow the rows. The
 * rows are then grouped by kind, in a fixed kind order followed by any other kinds, and each group
 * is sorted newest first. A row card opens a web route when the item has a web path, opens the
 * battles route for battle items, and otherwise does nothing. Resuming the screen refreshes the
 * data only after a first load has finished.
 */
package com.dravedex.app.feature.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwChip
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.components.SectionHeader
import com.dravedex.app.core.ui.components.SegmentedToggle
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.feature.learn.ProgressItem
import com.dravedex.app.feature.learn.StatusChip
import com.dravedex.app.feature.learn.conceptScoreText
import com.dravedex.app.feature.learn.kindAccent
import com.dravedex.app.feature.learn.kindIcon
import com.dravedex.app.feature.learn.webPath
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Learn-tab slice order (grouping + filters). */
private val KIND_ORDER = listOf("lesson", "coderland", "challenge", "battle")

/**
 * Known kinds map to fixed display names. Any other kind gets its first character uppercased, so
 * "quiz" becomes "Quiz".
 */
fun kindLabel(kind: String): String = when (kind) {
    "lesson" -> "CodeShaala lessons"
    "coderland" -> "CoderLand chapters"
    "challenge" -> "Challenges"
    "battle" -> "CodeBattles"
    else -> kind.replaceFirstChar { it.uppercase() }
}

/** "d MMM yyyy" in IST; null when unparsable. */
private val dateFmt: DateTimeFormatter =
    DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH).withZone(ZoneId.of("Asia/Kolkata"))

/**
 * Returns null for null input and for any string that Instant.parse or the formatter rejects. An
 * instant at 20:00 UTC shows as the next calendar day, because IST is 5h30 ahead.
 */
fun formatDate(iso: String?): String? {
    if (iso == null) return null
    return runCatching { dateFmt.format(Instant.parse(iso)) }.getOrNull()
}

/** My Progress screen. */
@Composable
fun ProgressScreen(nav: NavController) {
    val vm: HomeViewModel = viewModel()
    val ui by vm.state.collectAsStateWithLifecycle()

    // The refresh is skipped until the state reports loadedOnce, so a resume before any data has
    // loaded triggers nothing here.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (ui.loadedOnce) vm.refresh() }

    // Both filters use "all" as the no-filter value. rememberSaveable keeps the choices across
    // recomposition and saved-state restore.
    var kind by rememberSaveable { mutableStateOf("all") }
    var status by rememberSaveable { mutableStateOf("all") }

    Scaffold(topBar = { CwTopBar("My progress", { nav.popBackStack() }, actions = ComposableSingletonsProgressScreen.helpAction) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OfflineBanner()
            val progress = ui.progress
            val all = progress.all
            // Branch order matters here. Loading wins over everything, and an error replaces the
            // screen only when there are no rows. With cached rows, the error is not shown and the
            // list stays.
            when {
                ui.loading -> LoadingState(message = "Loading your progress…")
                // The branch condition has already checked that error is not null, so the !! here
                // relies on that check.
                ui.error != null && all.isEmpty() ->
                    ErrorState(ui.error!!, onRetry = { vm.refresh(initial = true) })
                all.isEmpty() -> EmptyState(
                    "No progress yet 🌱",
                    subtitle = "Open the Learn tab and finish a lesson to see it here.",
                    actionLabel = "Start learning",
                    onAction = { nav.navigate("learn") },
                )
                else -> {
                    // Known kinds come first, in KIND_ORDER, but only if present. Unlisted kinds
                    // follow in order of first appearance. For example, rows of kinds battle, quiz
                    // and lesson give lesson, battle, quiz.
                    val kinds = KIND_ORDER.filter { k -> all.any { it.kind == k } } +
                        all.map { it.kind }.distinct().filter { it !in KIND_ORDER }
                    Row(
                        Modifier.horizontalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // If a refresh removes the last row of the selected kind, its chip
                        // disappears but the selection stays. The list then shows "No matches"
                        // until another chip is picked.
                        CwChip("All", kind == "all", { kind = "all" })
                        kinds.forEach { k ->
                            CwChip(
                                kindLabel(k), kind == k, { kind = k },
                                accent = kindAccent(k),
                            )
                        }
                    }
                    // Each pair is a stored key and its label. If status ever holds an unknown
                    // key, indexOfFirst gives -1, which is coerced to 0, so "Any status" is
                    // highlighted.
                    val statusOptions = listOf("all" to "Any status", "done" to "Done", "attempted" to "In progress")
                    SegmentedToggle(
                        options = statusOptions.map { it.second },
                        selected = statusOptions.indexOfFirst { it.first == status }.coerceAtLeast(0),
                        onSelect = { status = statusOptions[it].first },
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    )

                    // "In progress" covers every status except done.
                    val filtered = all.filter { r ->
                        (kind == "all" || r.kind == kind) &&
                            (status == "all" || r.status == status || (status == "attempted" && r.status != "done"))
                    }
                    val grouped = filtered.groupBy { it.kind }

                    // The refresh box wraps both the empty view and the list, so pull-to-refresh
                    // still works when the filters match nothing.
                    PullToRefreshBox(
                        isRefreshing = ui.refreshing,
                        onRefresh = { vm.refresh() },
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        if (filtered.isEmpty()) {
                            EmptyState("No matches", subtitle = "Try a different filter.", mood = MascotMood.Thinking)
                        } else {
                            LazyColumn(
                                Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 12.dp, bottom = 24.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                // A running index across groups keeps the stagger continuous. With
                                // group sizes 3 and 2, the second group's rows get indexes 3 and
                                // 4. Section headers are not counted.
                                var line = 0
                                kinds.filter { grouped.containsKey(it) }.forEach { k ->
                                    val rows = grouped.getValue(k).sortedByDescending { it.updatedAt ?: "" }
                                    // The "h-" prefix keeps header keys apart from row keys of the
                                    // form "kind|refId". LazyColumn needs keys to be unique, so
                                    // refId must not repeat within a kind.
                                    item(key = "h-$k") { SectionHeader("${kindLabel(k)} (${rows.size})") }
                                    // The start index is copied before line advances, because the
                                    // item lambdas run later and would otherwise read the final
                                    // count.
                                    val start = line
                                    items(rows.size, key = { "$k|${rows[it].refId}" }) { i ->
                                        ProgressRow(rows[i], nav, Modifier.enterStagger(start + i))
                                    }
                                    line += rows.size
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Chooses the score label first from conceptScoreText. If that is null and both score and total
 * are present, it falls back to "score/total", such as "7/10". Otherwise there is no score label.
 */
@Composable
private fun ProgressRow(item: ProgressItem, controller: NavController, modifier: Modifier) {
    val tail = item.webPath()
    val date = formatDate(item.updatedAt)
    val scoreText = item.conceptScoreText()
        ?: if (item.score != null && item.total != null) "${item.score}/${item.total}" else null
    // A row is tappable only with a web path or as a battle. A battle that has a path still goes
    // to the web route, because the path is checked first.
    val tappable = tail != null || item.kind == "battle"
    val tap: (() -> Unit)? = if (tappable) {
        { if (tail != null) controller.navigate(Routes.web(tail, item.title)) else controller.navigate("battles") }
    } else null

    // Merging descendants makes a screen reader announce the card as one node, for example "title,
    // done, 7/10, date". The score and date parts are left out when they are null.
    CwCard(modifier.semantics(mergeDescendants = true) {
        contentDescription = "${item.title}, ${item.status}${if (scoreText != null) ", $scoreText" else ""}" +
            if (date != null) ", $date" else ""
    }, onClick = tap, contentPadding = PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBlob(kindIcon(item.kind), kindAccent(item.kind), size = 48.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(item.title, style = MaterialTheme.typography.titleSmall)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The chip is driven by itemStatus, while the status filter above compares the
                    // raw status string.
                    StatusChip(item.itemStatus, unitsDone = scoreText)
                    if (date != null) {
                        Text(
                            date,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.align(Alignment.CenterVertically),
                        )
                    }
                }
            }
            // The chevron has a null description because the card's merged description already
            // covers the row, and it appears only when the card is clickable.
            if (tappable) CwIconView(CwIcons.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
