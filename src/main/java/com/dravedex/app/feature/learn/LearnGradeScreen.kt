/*
 * Renders one grade's learning screen. A per-grade view model supplies the catalog band and lesson
 * progress, and the composable picks loading, error or content from that state, then shows one of
 * three tabs. The curriculum tab groups weeks into units and expands one unit at a time. The
 * progress tab summarises completion and suggests the next open week, and the resources tab links
 * to other destinations. Week taps in both lesson tabs go through the same trial check: a locked
 * week sets a flag that raises the locked-content sheet, and any other week opens its lesson as a
 * web route.
 */
package com.dravedex.app.feature.learn

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.data.TrialGate
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.openInCustomTab
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.LockedContentSheet
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.components.ProgressRing
import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.premium.ExploreRow
import com.dravedex.app.core.ui.premium.ModuleRow
import com.dravedex.app.core.ui.premium.PCard
import com.dravedex.app.core.ui.premium.PageHeader
import com.dravedex.app.core.ui.premium.RowStatus
import com.dravedex.app.core.ui.premium.SectionTitle
import com.dravedex.app.core.ui.premium.UnderlineTabs
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpButton

/**
 * Learn a grade — curriculum, progress and resources tabs. Tapping a locked
 * week opens the locked-content sheet instead of the lesson.
 */
@Composable
fun LearnGradeScreen(nav: NavController, grade: Int) {
    // The key includes the grade, so each grade gets its own view model in the owner's store
    // instead of reusing one created for another grade; the factory runs only when no instance
    // exists yet for that key.
    val model: LearnGradeViewModel = viewModel(
        key = "learn-grade-$grade",
        factory = viewModelFactory { initializer { LearnGradeViewModel(grade) } },
    )
    val state by model.state.collectAsStateWithLifecycle()
    // Refresh progress whenever this destination is resumed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refreshProgress() }
    val me by AppContainer.session.me.collectAsStateWithLifecycle()
    // Trial status comes from the current session user and is recomputed whenever that flow emits;
    // it feeds every lock decision on this screen.
    val trial = TrialGate.isTrialStudent(me)

    // Saved across configuration changes; true raises the locked-content sheet, which is drawn
    // after the main column so it sits over the page.
    var locked by rememberSaveable { mutableStateOf(false) }
    var tab by rememberSaveable { mutableIntStateOf(0) } // 0 curriculum · 1 progress · 2 res
    // -1 means follow the first incomplete unit, -2 means the user collapsed everything (it
    // matches no unit index), and any other value is the unit the user opened explicitly.
    var expandedUnit by rememberSaveable { mutableIntStateOf(-1) }
    val palette = CwTheme.palette
    val context = LocalContext.current

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        PageHeader(
            title = "CodeShaala",
            subtitle = "Grade $grade · Python Learning Journey",
            onBack = { nav.popBackStack() },
            trailing = { HelpButton(page = "Page: Grade $grade · CodeShaala weeks") },
        )
        UnderlineTabs(
            tabs = listOf("Curriculum", "Progress", "Resources"),
            selectedIndex = tab,
            onSelect = { tab = it },
        )
        OfflineBanner()

        val band = state.band
        // First unit that still has an unfinished lesson; recomputed when progress changes.
        val firstIncompleteUnit = remember(band, state.progress) {
            val units = band?.weeksByUnit.orEmpty()
            // indexOfFirst yields -1 when every unit is finished or there are no units, and
            // coercing to 0 opens the first unit in that case. A week counts as incomplete if its
            // status is anything but Done.
            units.indexOfFirst { (_, weeks) ->
                weeks.any { state.progress.lessonStatus(grade, it.w) != ItemStatus.Done }
            }.coerceAtLeast(0)
        }

        when {
            // Order matters: loading wins over an error, and an error wins over any band already
            // loaded. When none applies and band is null, only the header, tabs and banner show.
            state.loading -> LoadingState(message = "Loading lessons…")
            // state is read through a delegate, so the compiler cannot smart-cast state.error; the
            // !! relies on the branch condition having just checked it is non-null.
            state.error != null -> ErrorState(
                message = state.error!!,
                onRetry = { model.loadCatalog() },
            )
            band != null -> {
                val units = band.weeksByUnit
                // An explicit choice, including the -2 collapse, overrides the computed default;
                // only -1 falls back to the first incomplete unit.
                val currentUnit = if (expandedUnit != -1) expandedUnit else firstIncompleteUnit

                // Any tab index other than 0 or 1 falls through to the resources tab.
                when (tab) {
                    0 -> LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // A progress load failure is shown as a notice, not silently.
                        state.progressError?.let { perr ->
                            item("perr") {
                                NoticeCard(
                                    text = "Couldn't check your progress: $perr",
                                    tone = palette.danger,
                                    icon = CwIcons.Error,
                                )
                            }
                        }
                        // Stable keys let the lazy list keep item identity when units expand or
                        // collapse or when the progress notice appears.
                        item("band") { BandIntro(band = band, grade = grade) }
                        units.forEachIndexed { unitIndex, (unitTitle, weeks) ->
                            val done = weeks.count {
                                state.progress.lessonStatus(grade, it.w) == ItemStatus.Done
                            }
                            // Any status other than NotStarted counts here, including Done, so a
                            // unit with one finished week and the rest untouched reads as in
                            // progress.
                            val anyStarted = weeks.any {
                                state.progress.lessonStatus(grade, it.w) != ItemStatus.NotStarted
                            }
                            // Units with no unlocked week show the padlock state so the
                            // lock is visible before tapping a topic.
                            val unitLocked = weeks.isEmpty() || weeks.all { TrialGate.weekLocked(trial, it.w) }
                            // Locked is checked first, so a fully locked unit shows the padlock
                            // even if its weeks are done; an empty unit is also treated as locked.
                            val rowStatus = when {
                                unitLocked -> RowStatus.Locked
                                done == weeks.size -> RowStatus.Done
                                anyStarted -> RowStatus.InProgress
                                else -> RowStatus.NotStarted
                            }
                            val name = unitTitle.ifBlank { "Unit ${unitIndex + 1}" }
                            // The integer percent truncates: 1 of 3 weeks gives 33, and 2 of 4
                            // gives 50. The empty check avoids dividing by zero, and the ratio
                            // below is the same fraction as a float for the row's progress bar.
                            val pct = if (weeks.isEmpty()) 0 else (done * 100 / weeks.size)
                            val ratio = if (weeks.isEmpty()) 0f else done.toFloat() / weeks.size
                            item("unit-$unitIndex") {
                                // Tapping the open unit stores -2 to close it, and tapping any
                                // other unit stores its index, which closes the previous one since
                                // only currentUnit expands. Example: unit 2 is open by default;
                                // tapping unit 2 stores -2 and nothing is open, then tapping unit
                                // 0 stores 0 and opens it.
                                ModuleRow(
                                    number = unitIndex + 1,
                                    title = name,
                                    subtitle = "${weeks.size} lesson${if (weeks.size == 1) "" else "s"} · $pct%",
                                    status = rowStatus,
                                    accent = palette.learn,
                                    modifier = Modifier.enterStagger(unitIndex),
                                    progress = ratio,
                                    onClick = {
                                        expandedUnit = if (currentUnit == unitIndex) -2 else unitIndex
                                    },
                                )
                            }
                            if (currentUnit == unitIndex) {
                                // Week rows are keyed by week number and emitted only under the
                                // open unit, directly after its header row.
                                items(weeks.size, key = { "w-${weeks[it].w}" }) { i ->
                                    val week = weeks[i]
                                    // The lock is checked again inside onClick with the trial
                                    // value captured at composition, so a locked week opens the
                                    // sheet instead of navigating.
                                    WeekLine(
                                        week = week,
                                        status = state.progress.lessonStatus(grade, week.w),
                                        locked = TrialGate.weekLocked(trial, week.w),
                                        onClick = {
                                            if (TrialGate.weekLocked(trial, week.w)) locked = true
                                            else nav.navigate(
                                                Routes.web(
                                                    lessonPath(grade, week.w),
                                                    "Week ${week.w}: ${week.topic}",
                                                ),
                                            )
                                        },
                                    )
                                }
                            }
                        }
                    }

                    // Uses the same lock-then-navigate rule as the curriculum rows, so both tabs
                    // treat locked weeks alike.
                    1 -> ProgressTab(band, grade, state.progress, trial) { week ->
                        if (TrialGate.weekLocked(trial, week.w)) locked = true
                        else nav.navigate(
                            Routes.web(lessonPath(grade, week.w), "Week ${week.w}: ${week.topic}"),
                        )
                    }

                    else -> ResourcesTab(grade, nav) { openInCustomTab(context, "https://lessons.example/learn/") }
                }
            }
        }
    }

    // Drawn outside the column, so the sheet shows whichever tab or load state is active;
    // dismissing it clears the flag.
    if (locked) LockedContentSheet(onDismiss = { locked = false })
}

@Composable
private fun BandIntro(band: CatalogBand, grade: Int) {
    // The parsed band color and its forWhiteText variant form the gradient behind the icon.
    val bandColor = parseHexColor(band.colorHex)
    PCard(contentPadding = PaddingValues(16.dp), containerColor = CwTheme.palette.learn.container) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (band.icon.isNotBlank()) {
                // The icon string is shown as large text but removed from accessibility with
                // clearAndSetSemantics, so screen readers read only the title and focus. The
                // spacer is added only alongside the icon, so no gap is left when the icon is
                // blank.
                Box(
                    modifier = Modifier.size(52.dp).clip(RoundedCornerShape(16.dp))
                        .background(Brush.linearGradient(listOf(bandColor, bandColor.forWhiteText()))),
                    contentAlignment = Alignment.Center,
                ) { Text(band.icon, fontSize = 26.sp, modifier = Modifier.clearAndSetSemantics { }) }
                Spacer(Modifier.width(14.dp))
            }
            // weight(1f) gives the text column the width left after the icon box, letting long
            // focus text wrap up to three lines.
            Column(Modifier.weight(1f)) {
                Text(band.title, color = CwTheme.palette.learn.onContainer, style = MaterialTheme.typography.titleMedium)
                if (band.focus.isNotBlank()) Text(band.focus, color = CwTheme.palette.learn.onContainer.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall, maxLines = 3)
            }
        }
    }
}

@Composable
private fun WeekLine(week: CatalogWeek, status: ItemStatus, locked: Boolean, onClick: () -> Unit) {
    val p = CwTheme.palette
    val cs = MaterialTheme.colorScheme
    // Merged Row → node-level description speaks the full learning
    // state (locked / done / in progress / not started), not just the topic.
    val stateWord = when {
        locked -> "locked"
        status == ItemStatus.Done -> "done"
        status == ItemStatus.InProgress -> "in progress"
        else -> "not started"
    }
    // Modifier order matters here. The start padding sits outside the clip and background, which
    // indents the card under its unit row. The click is applied to the clipped card, and the inner
    // padding comes last so it falls inside the 60dp minimum height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 18.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(cs.surface)
            .border(1.dp, p.cardBorder, RoundedCornerShape(14.dp))
            .bouncyClickable(onClick = onClick)
            .defaultMinSize(minHeight = 60.dp)
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .semantics(mergeDescendants = true) {
                contentDescription = "Week ${week.w}, ${week.topic}, $stateWord"
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 44dp width keeps the topics aligned across rows whatever the length of the week
        // number.
        Text(
            text = "W${week.w}",
            color = if (locked) p.neutral.onPage else p.learn.onPage,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.width(44.dp),
        )
        Column(Modifier.weight(1f)) {
            Text(week.topic, color = cs.secondary, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold), maxLines = 2)
            if (week.objective.isNotBlank()) {
                Text(
                    week.objective,
                    color = cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        when {
            // The icons pass a null description because the merged row description already speaks
            // the state.
            locked -> CwIconView(CwIcons.Lock, null, tint = p.neutral.main, size = 22.dp)
            status == ItemStatus.Done -> CwIconView(CwIcons.CheckCircle, null, tint = p.success.main, size = 24.dp)
            status == ItemStatus.InProgress -> CwIconView(CwIcons.Hourglass, null, tint = p.progress.main, size = 22.dp)
            else -> CwIconView(CwIcons.Play, null, tint = p.learn.main, size = 24.dp)
        }
    }
}

@Composable
private fun ProgressTab(
    band: CatalogBand,
    grade: Int,
    progress: ProgressIndex,
    trial: Boolean,
    onOpenWeek: (CatalogWeek) -> Unit,
) {
    val p = CwTheme.palette
    // Totals span every week of the band, not a single unit. Example: 7 done of 12 gives 7*100/12
    // = 58 percent after truncation; when total is 0, both ring and label fall back to 0.
    val total = band.weeks.size
    val done = band.weeks.count { progress.lessonStatus(grade, it.w) == ItemStatus.Done }
    // Only InProgress counts here, unlike the curriculum's anyStarted check, which also includes
    // Done.
    val started = band.weeks.count { progress.lessonStatus(grade, it.w) == ItemStatus.InProgress }
    // Suggest only what's actually available: the lowest incomplete lesson
    // may be a locked week.
    val next = band.weeks.firstOrNull {
        // The first week in band order that is neither done nor locked for this user; null hides
        // the Up next section.
        progress.lessonStatus(grade, it.w) != ItemStatus.Done && !TrialGate.weekLocked(trial, it.w)
    }
    val completed = band.weeks.filter { progress.lessonStatus(grade, it.w) == ItemStatus.Done }

    // A plain scrolling column rather than a lazy list, so every completed week is composed at
    // once.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        PCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProgressRing(
                    ratio = if (total == 0) 0f else done.toFloat() / total,
                    color = p.learn.main,
                    size = 96.dp,
                    strokeWidth = 10.dp,
                ) {
                    Text("${if (total == 0) 0 else done * 100 / total}%", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleLarge)
                }
                Spacer(Modifier.width(18.dp))
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Grade $grade", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.secondary)
                    Text("$done of $total lessons done", style = MaterialTheme.typography.bodyMedium)
                    Text("$started in progress", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        if (next != null) {
            SectionTitle("Up next")
            // Shown with InProgress status even when the week has not been started, marking it as
            // the current suggestion.
            ModuleRow(
                number = next.w,
                title = next.topic,
                subtitle = "Week ${next.w}" + if (next.objective.isNotBlank()) " · ${next.objective}" else "",
                status = RowStatus.InProgress,
                accent = p.learn,
                onClick = { onOpenWeek(next) },
            )
        }
        SectionTitle("Completed")
        // Don't show an empty list — say so.
        if (completed.isEmpty()) {
            Text(
                "No lessons finished yet. Try this week's lesson!",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Each completed row goes through onOpenWeek, so reopening a finished lesson passes the
        // same lock check.
        completed.forEach { week ->
            ModuleRow(
                number = week.w,
                title = week.topic,
                subtitle = "Week ${week.w}",
                status = RowStatus.Done,
                accent = p.learn,
                onClick = { onOpenWeek(week) },
            )
        }
    }
}

@Composable
private fun ResourcesTab(grade: Int, nav: NavController, openHub: () -> Unit) {
    val p = CwTheme.palette
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // launchSingleTop avoids stacking another copy of a destination that is already on top of
        // the back stack. The lab and practice links use it, while the grade and chat links do
        // not.
        ExploreRow(CwIcons.Code, p.learn, "Python Lab", "Try any code from the lessons") {
            nav.navigate("build") { launchSingleTop = true }
        }
        ExploreRow(CwIcons.Maths, p.coderland, "CoderLand Grade $grade", "Maths with Python") {
            nav.navigate(Routes.coderlandGrade(grade))
        }
        ExploreRow(CwIcons.Trophy, p.battles, "Practice challenges", "Solve problems, earn points") {
            nav.navigate("battles") { launchSingleTop = true }
        }
        ExploreRow(CwIcons.Chat, p.ai, "Ask for help", "Stuck on a lesson? Ask a question") {
            nav.navigate("chat")
        }
        // openHub is supplied by the caller, which here opens an external page in a custom tab
        // using the screen's context.
        ExploreRow(CwIcons.OpenInNew, p.neutral, "Open on lessons.example", "Same account, same progress") { openHub() }
    }
}
