/*
 * Shows the CoderLand chapter list for one grade and sends taps either to a web page for the
 * chapter or to a trial lock sheet. A view model built for this grade supplies catalog, progress
 * and error state, and progress is fetched again each time the screen resumes. The signed-in user
 * decides trial status, and every lock check passes it with the chapter's catalog index. A grade
 * strip swaps this screen for another grade, and the tab state filters the list and adds a
 * summary. The lockOpen flag links the local open helper to the sheet drawn after the main column.
 */
package com.dravedex.app.feature.coderland

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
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
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.LockedContentSheet
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.premium.PBadge
import com.dravedex.app.core.ui.premium.PCard
import com.dravedex.app.core.ui.premium.PChip
import com.dravedex.app.core.ui.premium.PageHeader
import com.dravedex.app.core.ui.premium.ThinProgress
import com.dravedex.app.core.ui.premium.UnderlineTabs
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpButton
import com.dravedex.app.feature.learn.CatalogChapter
import com.dravedex.app.feature.learn.ItemStatus
import com.dravedex.app.feature.learn.coderlandPath

/** Chapter list for one CoderLand grade, with a progress tab, a progress summary and a trial lock sheet. */
@Composable
fun CoderlandGradeScreen(nav: NavController, grade: Int) {
    // The key contains the grade, so within one store owner a view model made for one grade is
    // never reused for another. The factory passes the grade into the constructor.
    val vm: CoderlandGradeViewModel = viewModel(key = "cl-grade-$grade", factory = viewModelFactory {
        initializer { CoderlandGradeViewModel(grade) }
    })
    val state by vm.state.collectAsStateWithLifecycle()
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refreshProgress() }                // refresh progress on return to this screen

    // Trial students get some chapters locked.
    val me by AppContainer.session.me.collectAsStateWithLifecycle()
    // Recomputed on each recomposition from the current user, so the locks follow changes to the
    // session.
    val trial = TrialGate.isTrialStudent(me)
    // Saveable, so an open lock sheet stays open across configuration changes. Only open() sets it
    // and only the sheet's dismiss clears it.
    var lockOpen by rememberSaveable { mutableStateOf(false) }

    val palette = CwTheme.palette
    // Chapters pick an accent by catalog index modulo five. For example, index 7 gives 7 % 5 = 2,
    // which is palette.ai.
    val accents = listOf(palette.learn, palette.coderland, palette.ai, palette.battles, palette.si)
    var tab by rememberSaveable { mutableIntStateOf(0) }   // 0 Chapters, 1 My Progress
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        PageHeader(
            title = "CoderLand",
            subtitle = "Interactive Maths with Python",
            onBack = { nav.popBackStack() },
            trailing = {
                HelpButton(
                    page = "Page: Grade $grade · CoderLand chapters",
                    enabled = true,
                )
            },
        )

        // Grade strip 1–12.
        val gradeScroll = rememberScrollState()
        val gradeDensity = LocalDensity.current
        // Scroll the strip so the current grade is in view.
        LaunchedEffect(grade) {
            // The offset is (grade − 2), floored at zero, times 104 dp, converted to pixels. Grade
            // 5 gives 3 × 104 = 312 dp, and grades 1 and 2 both give 0.
            val target = with(gradeDensity) { ((grade - 2).coerceAtLeast(0) * 104).dp.roundToPx() }
            // Jumps without animation, and runs again only when the grade changes.
            gradeScroll.scrollTo(target)
        }
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).horizontalScroll(gradeScroll),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (g in 1..12) {
                val active = g == grade
                // Tapping the active chip does nothing. Any other chip navigates to that grade and
                // pops the current grade route inclusively, so grade screens replace each other
                // instead of stacking up on the back stack.
                Text(
                    text = "Grade $g",
                    style = MaterialTheme.typography.labelMedium,
                    color = if (active) Color.White else MaterialTheme.colorScheme.secondary,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(if (active) palette.coderland.main else MaterialTheme.colorScheme.surface)
                        .border(1.dp, if (active) palette.coderland.main else palette.cardBorder, RoundedCornerShape(50))
                        .bouncyClickable { if (!active) nav.navigate(Routes.coderlandGrade(g)) { popUpTo("coderland/grade/{grade}") { inclusive = true } } }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }

        UnderlineTabs(listOf("Chapters", "My Progress"), tab, { tab = it })

        OfflineBanner()

        // The branch order matters: loading beats error, and error beats an empty catalog. The
        // else branch is reached only with a non-empty chapter list.
        when {
            state.loading -> LoadingState(message = "Loading chapters…")
            // Retry reloads the catalog, not progress; a progress failure is shown separately as a
            // notice inside the list.
            state.error != null -> ErrorState(message = state.error!!, onRetry = { vm.loadCatalog() })
            state.chapters.isEmpty() -> EmptyState(title = "No chapters yet", subtitle = "Grade $grade chapters are coming soon.")
            else -> {
                // Locking is decided by the chapter's position in the catalog, not by its slug.
                fun open(idx: Int, ch: CatalogChapter) {
                    if (TrialGate.chapterLocked(trial, idx)) lockOpen = true
                    else nav.navigate(Routes.web(coderlandPath(grade, ch.slug), ch.title))
                }
                // Keeps each chapter's original catalog index through filtering. For example, if
                // only the fourth chapter has started, My Progress still shows it as "4 / N" and
                // locks it as index 3.
                val indexed = state.chapters.withIndex().toList()
                // Tab 1 keeps every chapter whose status is anything other than NotStarted.
                val shown = if (tab == 0) indexed
                    else indexed.filter { state.progress.chapterStatus(grade, it.value.slug) != ItemStatus.NotStarted }
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Appears on both tabs above the chapters when the progress check failed even
                    // though the catalog loaded.
                    state.progressError?.let { msg ->
                        item(key = "perr") {
                            NoticeCard(
                                text = "Couldn't check your progress: $msg",
                                tone = palette.danger,
                                icon = CwIcons.Error,
                            )
                        }
                    }
                    if (tab == 1) item(key = "sum") {
                        // Counts Done chapters across the whole catalog, not just the filtered
                        // rows. For example, 3 done of 12 gives a bar of 0.25.
                        val done = state.chapters.count { state.progress.chapterStatus(grade, it.slug) == ItemStatus.Done }
                        PCard {
                            Text("$done of ${state.chapters.size} chapters done", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.secondary)
                            Spacer(Modifier.height(10.dp))
                            ThinProgress(if (state.chapters.isEmpty()) 0f else done.toFloat() / state.chapters.size, palette.coderland.main, height = 8.dp)
                        }
                    }
                    // Only possible on tab 1, because on tab 0 the shown list equals the non-empty
                    // catalog.
                    if (tab == 1 && shown.isEmpty()) item(key = "empty") {
                        NoticeCard(
                            text = "Nothing in progress yet — tap a chapter to start!",
                            tone = CwTheme.palette.learn,
                            icon = CwIcons.Sparkle,
                        )
                    }
                    // Rows are keyed by slug, so slugs must be unique within the list, because
                    // Compose rejects duplicate lazy keys. They must also differ from the fixed
                    // item keys "perr", "sum" and "empty".
                    items(shown.size, key = { shown[it].value.slug }) { i ->
                        val (idx, ch) = shown[i]
                        val status = state.progress.chapterStatus(grade, ch.slug)
                        val accent = accents[idx % accents.size]
                        // Locked cards stay clickable, and a tap on one opens the lock sheet
                        // instead of navigating.
                        PCard(color = accent.main, modifier = Modifier.bouncyClickable { open(idx, ch) }) {
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                PBadge(color = accent.main, modifier = Modifier.size(40.dp)) {
                                    // Done chapters show a check mark; all others show their
                                    // one-based catalog number.
                                    if (status == ItemStatus.Done) CwIconView(CwIcons.Check, null, tint = accent.main, size = 16.dp)
                                    else Text("${idx + 1}", color = accent.main, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                                }
                                Spacer(Modifier.width(12.dp))
                                Column(Modifier.weight(1f)) {
                                    Text(ch.title, style = MaterialTheme.typography.titleMedium, maxLines = 2, color = MaterialTheme.colorScheme.secondary)
                                    Spacer(Modifier.height(4.dp))
                                    // Unfinished chapters show their position out of the full
                                    // catalog size, even when the list is filtered.
                                    if (status == ItemStatus.Done) PChip("Done", color = CwTheme.palette.coderland.main, active = true)
                                    else PChip("${idx + 1} / ${state.chapters.size}", color = accent.main)
                                }
                                Spacer(Modifier.width(8.dp))
                                // Uses the same lock test as open(), so the lock icon always
                                // matches what a tap will do.
                                CwIconView(
                                    if (TrialGate.chapterLocked(trial, idx)) CwIcons.Lock else CwIcons.ChevronRight, null,
                                    tint = if (TrialGate.chapterLocked(trial, idx)) MaterialTheme.colorScheme.onSurface else accent.main,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // Drawn after the main column rather than inside the list, so it sits over the whole screen
    // whichever state is shown.
    if (lockOpen) LockedContentSheet(onDismiss = { lockOpen = false })
}
