/*
 * Shows the list of teachers and lets a principal add or remove them. All data comes from flows on
 * LmsTeachersViewModel: the list's load state, a refresh flag, a busy flag, a notice message and
 * the login details of a newly created teacher. The list loads on every resume, and
 * pull-to-refresh calls load(true). AddTeacherDialog passes an error callback through to vm.add,
 * so a failure is shown inside the dialog and a success closes it. After that, the view model's
 * created value opens a credential dialog until clearCreated is called, and removal runs vm.remove
 * only after a confirmation dialog.
 */
package com.dravedex.app.feature.lms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmptyState
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.HeaderPillButton
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.theme.CwTheme

@Composable
fun LmsTeachersScreen(nav: NavController) {
    val vm: LmsTeachersViewModel = viewModel()
    val state by vm.state.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    // busy is kept both as a State object and as a plain value: the State object is handed to each
    // list item to read, and the plain value drives the add dialog.
    val busyState = vm.busy.collectAsStateWithLifecycle()
    val busy by busyState
    val message by vm.message.collectAsStateWithLifecycle()
    val created by vm.created.collectAsStateWithLifecycle()
    // Only the exact role string "principal" gets the header Add button and the empty-state
    // action; the same flag is also passed into each list item.
    val isPrincipal = currentRole() == "principal"

    // The add dialog's open flag survives activity recreation through rememberSaveable, but the
    // remove target uses plain remember, so a pending removal confirmation is not restored after
    // recreation.
    var showAdd by rememberSaveable { mutableStateOf(false) }
    // This State object is shared with the list items; when it holds a Teacher, the confirmation
    // dialog below is shown.
    val removeTargetState = remember { mutableStateOf<Teacher?>(null) }
    var removeTarget by removeTargetState

    // Runs on first display and again each time the screen comes back to the foreground. The error
    // retry also uses the no-argument call, while pull-to-refresh passes true.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }

    Scaffold(
        topBar = {
            CwTopBar(
                title = "Teachers",
                actions = {
                    if (isPrincipal) {
                        HeaderPillButton(icon = CwIcons.PersonAdd, label = "Add", onClick = { showAdd = true })
                    }
                },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OfflineBanner()
            // The notice stays visible until the user taps OK, which calls clearMessage; a null
            // message hides the card.
            message?.let {
                NoticeCard(
                    text = it,
                    tone = CwTheme.palette.ai,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    action = {
                        CwButton("OK", { vm.clearMessage() }, style = CwButtonStyle.Ghost, height = 48.dp, fullWidth = false)
                    },
                )
            }
            // Binding the state to s lets the Error and Ready branches smart-cast and read message
            // and data.
            when (val s = state) {
                Load.Loading -> LoadingState()
                is Load.Error -> ErrorState(s.message, { vm.load() })
                is Load.Ready -> PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = { vm.load(true) },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The empty message sits inside a LazyColumn so the pull-to-refresh box still
                    // has a scrollable child to pull on.
                    if (s.data.isEmpty()) {
                        LazyColumn(Modifier.fillMaxSize()) {
                            item {
                                // For non-principals actionLabel is null, so the only way to add a
                                // teacher is hidden, even though onAction is still passed.
                                EmptyState(
                                    title = "No teachers yet",
                                    subtitle = "Add a teacher so they can manage their own classes.",
                                    actionLabel = if (isPrincipal) "Add teacher" else null,
                                    onAction = { showAdd = true },
                                )
                            }
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Items are keyed by userId, so the keys must be unique.
                            // TeacherItemContent gets the whole list plus the index and returns a
                            // function that is then called with this item scope.
                            itemsIndexed(
                                s.data,
                                key = { _, t -> t.userId },
                            ) { index, _ ->
                                TeacherItemContent(s.data, isPrincipal, busyState, removeTargetState)(this, index)
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is closed only when vm.add reports a null error; the error is forwarded either
    // way.
    if (showAdd) {
        AddTeacherDialog(
            busy = busy,
            onDismiss = { showAdd = false },
            onAdd = { name, email, pass, onError ->
                vm.add(name, email, pass) { err ->
                    if (err == null) showAdd = false
                    // Forwarding null clears any earlier error in the dialog; forwarding text
                    // shows it under the fields.
                    onError(err)
                }
            },
        )
    }
    // Confirm clears the target before calling remove, so the dialog closes at once instead of
    // waiting for the removal.
    removeTarget?.let { t ->
        ConfirmDialog(
            title = "Remove teacher?",
            message = "Remove ${t.name}? They will no longer be able to log in.",
            confirmText = "Remove",
            onConfirm = {
                removeTarget = null
                vm.remove(t)
            },
            onDismiss = { removeTarget = null },
        )
    }
    // created is destructured into name, email and password. The dialog stays up until
    // clearCreated resets the value, and the share text repeats the same three values.
    created?.let { (name, email, password) ->
        CredentialDialog(
            title = "Teacher added",
            subtitle = "Give these login details to $name. The password is shown only once.",
            items = listOf("Email" to email, "Password" to password),
            shareText = "Brightboard teacher login for $name\nEmail: $email\nTemporary password: $password\nLog in at brightboard.example or in the Brightboard app (Email tab).",
            onDismiss = { vm.clearCreated() },
        )
    }
}

/**
 * Holds the form fields locally and passes them out through onAdd together with a callback that
 * writes the returned error into the dialog's own state.
 */
@Composable
private fun AddTeacherDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onAdd: (name: String, email: String, password: String, onError: (String?) -> Unit) -> Unit,
) {
    // Typed input, including the password, is kept across recreation through rememberSaveable.
    var name by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    // While busy, tapping outside the dialog does nothing and both buttons are disabled, so the
    // dialog cannot be closed or submitted again during an add.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            CwButton(
                text = if (busy) "Adding…" else "Add teacher",
                onClick = { onAdd(name, email, password) { error = it } },
                enabled = !busy,
                height = 48.dp,
                fullWidth = false,
            )
        },
        dismissButton = {
            CwButton("Cancel", onClick = onDismiss, enabled = !busy, style = CwButtonStyle.Ghost, height = 48.dp, fullWidth = false)
        },
        icon = { Icon(Icons.Default.Person, contentDescription = null) },
        title = { Text("Add teacher") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Every field edit clears the current error, so a message from a failed add
                // disappears once the user changes any input.
                CwTextField(
                    value = name,
                    onValueChange = { name = it; error = null },
                    label = "Name",
                    capitalization = KeyboardCapitalization.Words,
                    maxLength = 120,
                )
                CwTextField(
                    value = email,
                    onValueChange = { email = it; error = null },
                    label = "Email",
                    keyboardType = KeyboardType.Email,
                    maxLength = 160,
                )
                CwTextField(
                    value = password,
                    onValueChange = { password = it; error = null },
                    label = "Temp password (8+)",
                    password = true,
                    supportingText = "The teacher can change it later.",
                )
                // Appears only after onAdd has reported a non-null error.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
    )
}
