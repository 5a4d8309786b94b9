/*
 * Shows the list of school classes and, for teachers and principals, lets them create new ones.
 * LmsClassesScreen collects loading, refreshing and creating state from LmsClassesViewModel and
 * shows a loading, error or ready view. The ready view is a pull-to-refresh list of ClassCard
 * rows, each opening that class's route. Creating a class flows from CreateClassDialog's onCreate
 * into vm.create. The view model's error callback then closes the dialog on success, or passes the
 * message back to the dialog through done.
 */
package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.HeaderPillButton
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.premium.ExploreRow
import com.dravedex.app.core.ui.theme.CwTheme

/** School classes. Teachers and principals can create classes. */
@Composable
fun LmsClassesScreen(nav: NavController) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so loaded data
    // survives recomposition and configuration changes.
    val vm: LmsClassesViewModel = viewModel()
    val state by vm.state.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    val creating by vm.creating.collectAsStateWithLifecycle()
    // Only the exact strings "teacher" and "principal" unlock management. Any other value hides
    // the New class button, the empty-state prompt and the YourSpace row.
    val role = currentRole()
    val canManage = role == "teacher" || role == "principal"
    // rememberSaveable keeps the dialog open across configuration changes and saved-state
    // restoration.
    var showCreate by rememberSaveable { mutableStateOf(false) }

    // Reloads on every resume, including first display and returning from a class page, so edits
    // made elsewhere show up. Retry and resume call load() with its default argument; only
    // pull-to-refresh passes true.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }

    Scaffold(topBar = {
        CwTopBar("Classes", actions = {
            if (canManage) HeaderPillButton("New class", CwIcons.Add, onClick = { showCreate = true })
        })
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // Sits above the when block, so the banner appears in the loading, error and ready
            // states alike.
            OfflineBanner()
            // Binding state to s lets the when branches smart-cast it, which a delegated property
            // does not allow.
            when (val s = state) {
                Load.Loading -> LoadingState()
                is Load.Error -> ErrorState(s.message, onRetry = { vm.load() })
                is Load.Ready -> PullToRefreshBox(
                    refreshing,
                    onRefresh = { vm.load(true) },
                    Modifier.fillMaxSize(),
                ) {
                    // The empty state is still wrapped in a LazyColumn so there is scrollable
                    // content for PullToRefreshBox's nested-scroll gesture, letting users refresh
                    // an empty list.
                    if (s.data.isEmpty()) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            item {
                                EmptyState(
                                    title = "No classes yet",
                                    subtitle = if (canManage) "Create your first class to start adding students." else null,
                                    actionLabel = if (canManage) "Create class" else null,
                                    onAction = { showCreate = true },
                                )
                            }
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // A fixed key keeps this row distinct from the class rows. It appears
                            // only for managers and only when at least one class exists.
                            if (canManage) item(key = "yourspace") {
                                ExploreRow(
                                    icon = CwIcons.Heart,
                                    accent = CwTheme.palette.yourspace,
                                    title = "YourSpace · class trends",
                                    subtitle = "Anonymous wellbeing totals for your classes",
                                    onClick = { nav.navigate("yourspace") },
                                )
                            }
                            // Keys must be unique within the LazyColumn, so each classId must be
                            // distinct. Keying by classId keeps each row's identity when a refresh
                            // reorders the list.
                            itemsIndexed(s.data, key = { _, c -> c.classId }) { _, c ->
                                ClassCard(c, Modifier.fillMaxWidth(), onClick = { nav.navigate(Routes.lmsClass(c.classId)) })
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed only while showCreate is true. Closing it drops its saved fields, so
    // reopening starts blank.
    if (showCreate) {
        CreateClassDialog(
            busy = creating,
            onDismiss = { showCreate = false },
            onCreate = { name, grade, done ->
                vm.create(name, grade) { err ->
                    if (err == null) showCreate = false
                    // done is called on both success and failure: it shows the error in the
                    // dialog, or clears it with null.
                    done(err)
                }
            },
        )
    }
}

@Composable
internal fun ClassCard(c: LmsClass, modifier: Modifier, onClick: () -> Unit) {
    // The 48dp minimum height keeps the whole card a comfortable touch target even with short
    // text.
    CwCard(
        modifier = modifier.defaultMinSize(minHeight = 48.dp),
        onClick = onClick,
        contentPadding = PaddingValues(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBlob(CwIcons.Groups, CwTheme.palette.learn, size = 48.dp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(c.name, style = MaterialTheme.typography.titleSmall)
                // Blank or null grade and owner are dropped before joining. For example, grade
                // "6", students 1 and no owner give "Grade 6 · 1 student", while students 0 gives
                // "0 students".
                val meta = listOfNotNull(
                    c.grade?.takeIf { it.isNotBlank() }?.let { "Grade $it" },
                    "${c.students} student${if (c.students == 1) "" else "s"}",
                    c.ownerName?.takeIf { it.isNotBlank() },
                )
                Text(
                    meta.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // A null content description marks the chevron as decorative; the card's onClick
            // carries the action.
            CwIconView(CwIcons.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * busy disables both buttons and blocks outside-tap dismissal, so the dialog cannot close while a
 * create request is in flight.
 */
@Composable
private fun CreateClassDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onCreate: (name: String, grade: String, done: (String?) -> Unit) -> Unit,
) {
    var name by rememberSaveable { mutableStateOf("") }
    var grade by rememberSaveable { mutableStateOf("") }
    // Holds the last message returned through done. It is cleared by any edit to either field.
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // Name and grade are passed exactly as typed; any rejection comes back as a message through
    // the done callback.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            CwButton(
                text = if (busy) "Creating…" else "Create class",
                onClick = { onCreate(name, grade) { err -> error = err } },
                enabled = !busy,
                height = 48.dp,
                fullWidth = false,
            )
        },
        dismissButton = {
            CwButton(
                "Cancel",
                onDismiss,
                style = CwButtonStyle.Ghost,
                enabled = !busy,
                height = 48.dp,
                fullWidth = false,
            )
        },
        icon = { CwIconView(CwIcons.Groups, null) },
        title = { Text("New class") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Editing clears the error so a stale message never sits beside changed input.
                // Length is capped at LmsUtils.MAX_NAME.
                CwTextField(
                    value = name,
                    onValueChange = { name = it; error = null },
                    label = "Class name",
                    placeholder = "e.g. 6-A Python",
                    capitalization = KeyboardCapitalization.Words,
                    maxLength = LmsUtils.MAX_NAME,
                )
                // A two-character cap fits the 1 to 12 range shown in the label. The number
                // keyboard only sets the input type offered.
                CwTextField(
                    value = grade,
                    onValueChange = { grade = it; error = null },
                    label = "Grade (1-12)",
                    placeholder = "e.g. 6",
                    keyboardType = KeyboardType.Number,
                    maxLength = 2,
                )
                // Shown below the fields until the next edit or the next result from done.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}
