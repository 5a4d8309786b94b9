package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.components.StatTile
import com.dravedex.app.core.ui.theme.CwTheme

/** One student's work in a class: counts per kind, then every item, newest first. */
@Composable
fun LmsStudentScreen(nav: NavController, userId: String, classId: String?) {
    // The key holds both userId and classId, so another student or class gets its own view model.
    // The factory runs only when no view model exists under that key.
    val vm: LmsStudentViewModel = viewModel(
        key = "lms-student-$userId-$classId",
        factory = viewModelFactory { initializer { LmsStudentViewModel(userId, classId) } },
    )
    val state by vm.state.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()

    // This reloads on every resume, including the first showing, so work done while the screen was
    // away appears on return.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }

    // This stays null until a load succeeds. Until then the bar shows "Student" and no subtitle.
    val student = (state as? Load.Ready)?.data
    Scaffold(topBar = {
        CwTopBar(student?.name ?: "Student", onBack = { nav.popBackStack() }, subtitle = student?.let { "@${it.username}" })
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OfflineBanner()
            when (val s = state) {
                // Retry from the error state calls load() with no argument. Pull-to-refresh passes
                // true.
                Load.Loading -> LoadingState()
                is Load.Error -> ErrorState(s.message, { vm.load() })
                is Load.Ready -> PullToRefreshBox(refreshing, onRefresh = { vm.load(true) }, Modifier.fillMaxSize()) {
                    val c = s.data.counts
                    val palette = CwTheme.palette
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        item {
                            // IntrinsicSize.Min with fillMaxHeight on each tile gives all four
                            // tiles the height of the tallest one, so tiles with longer labels
                            // still line up.
                            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                StatTile(CwIcons.Learn, c.lesson, "Lessons", palette.learn, Modifier.weight(1f).fillMaxHeight())
                                StatTile(CwIcons.Puzzle, c.coderland, "CoderLand", palette.coderland, Modifier.weight(1f).fillMaxHeight())
                                StatTile(CwIcons.Battles, c.battle, "Battles", palette.ai, Modifier.weight(1f).fillMaxHeight())
                                StatTile(CwIcons.Trophy, c.challenge, "Challenges", palette.learn, Modifier.weight(1f).fillMaxHeight())
                            }
                        }
                        // The empty state sits below the tiles, which still show, with whatever
                        // counts arrived.
                        if (s.data.items.isEmpty()) item { EmptyState(title = "No work yet", subtitle = "Lessons and games this student opens show up here.") }
                        items(LmsUtils.sortedNewestFirst(s.data.items)) { p ->
                            CwCard(contentPadding = PaddingValues(14.dp)) {
                                // An item with no title falls back to its refId.
                                Text(p.title ?: p.refId, style = MaterialTheme.typography.titleSmall)
                                // Blank parts are dropped before joining, so a missing date gives
                                // "Lesson · Done" rather than a trailing " · ".
                                Text(
                                    listOf(LmsUtils.kindLabel(p.kind), LmsUtils.itemStatusLabel(p), LmsUtils.dateOnly(p.updatedAt))
                                        .filter { it.isNotBlank() }.joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
