package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.HeaderPillButton
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.theme.CwTheme

/** One class: its roster with each student's progress counts, and the PIN / remove / delete actions. */
@Composable
fun LmsClassScreen(nav: NavController, classId: String) {
    val vm: LmsClassViewModel = viewModel(
        key = "lms-class-$classId",
        factory = viewModelFactory { initializer { LmsClassViewModel(classId) } },
    )
    val roster by vm.roster.collectAsStateWithLifecycle()
    val progress by vm.progress.collectAsStateWithLifecycle()
    val className by vm.className.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    val busy by vm.busy.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val newPin by vm.newPin.collectAsStateWithLifecycle()
    var eraseTarget by remember { mutableStateOf<RosterStudent?>(null) }
    val addStudents = { nav.navigate("lms/class/$classId/add") }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }

    Scaffold(topBar = {
        CwTopBar(className ?: "Class", onBack = { nav.popBackStack() }, actions = {
            HeaderPillButton("Add students", CwIcons.PersonAdd, onClick = addStudents)
        })
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OfflineBanner()
            message?.let {
                NoticeCard(
                    text = it,
                    tone = CwTheme.palette.ai,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    action = { CwButton("OK", { vm.clearMessage() }, style = CwButtonStyle.Ghost, height = 48.dp, fullWidth = false) },
                )
            }
            when (val s = roster) {
                Load.Loading -> LoadingState()
                is Load.Error -> ErrorState(s.message, { vm.load() })
                is Load.Ready -> PullToRefreshBox(refreshing, onRefresh = { vm.load(true) }, Modifier.fillMaxSize()) {
                    val counts = (progress as? Load.Ready)?.data.orEmpty().associate { it.userId to it.counts }
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        if (s.data.isEmpty()) item {
                            EmptyState(
                                title = "No students yet",
                                subtitle = "Add students to give them their logins.",
                                actionLabel = "Add students",
                                onAction = addStudents,
                            )
                        }
                        itemsIndexed(s.data, key = { _, r -> r.userId }) { index, r ->
                            CwCard(
                                modifier = Modifier.enterStagger(index),
                                onClick = { nav.navigate("lms/student/${r.userId}?classId=$classId") },
                                contentPadding = PaddingValues(14.dp),
                            ) {
                                RosterStudentCardContent(r, busy, vm::resetPin, vm::remove, onErase = { eraseTarget = it })
                                counts[r.userId]?.let { c ->
                                    Text(
                                        "${c.total} done · ${c.lesson} lessons · ${c.coderland} CoderLand · ${c.battle} battles · ${c.challenge} challenges",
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

    eraseTarget?.let { r ->
        ConfirmDialog(
            title = "Delete account?",
            message = "Delete ${r.name}'s account and all their work? This can't be undone.",
            confirmText = "Delete",
            onConfirm = { eraseTarget = null; vm.erase(r) },
            onDismiss = { eraseTarget = null },
        )
    }
    newPin?.let { c ->
        val code = currentSchoolCode()
        CredentialDialog(
            title = "New PIN",
            subtitle = "Give ${c.name} the new login. The PIN is shown only once.",
            items = listOf("School code" to code, "Username" to c.username, "PIN" to c.pin),
            shareText = LmsUtils.credentialText(listOf(c), code),
            onDismiss = { vm.clearPin() },
        )
    }
}
