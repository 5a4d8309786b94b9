/*
 * Shows a modal password-change form whose three fields and error message live in saved Compose
 * state. submit() checks the input locally first and only then starts a coroutine that sends the
 * current and new passwords. The busy flag is set before the request and disables the fields, both
 * buttons and dismissal until a result arrives. A failure shows the server's message and unlocks
 * the form so the user can retry.
 */
package com.dravedex.app.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.net.apiCall
import com.dravedex.app.core.net.models.ChangePasswordRequest
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwTextField

import kotlinx.coroutines.launch

// Dialog that changes the current account's password. It checks the input against
// PasswordRules so most mistakes are caught before the network call, and shows the
// server's message on failure.
//
// On success the session cookie is re-issued, so AppContainer.session.onSessionCookieReissued()
// is called to resync the stored session before reporting the change.
@Composable
fun ChangePasswordDialog(onDismiss: () -> Unit, onChanged: () -> Unit) {
    // The fields and the error use rememberSaveable, so they survive a configuration change such as
    // rotation. busy does not: the rotation cancels the request's coroutine, which would clear it.
    var current by rememberSaveable { mutableStateOf("") }
    var next by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    fun submit() {
        // Both the button and the keyboard Done action call submit, so this guard keeps a second
        // request from starting while one is in flight.
        if (busy) return
        // A null result means the three values pass the local rules; otherwise the message is
        // shown and no request is sent.
        val msg = PasswordRules.error(current, next, confirm)
        if (msg != null) {
            error = msg
            return
        }
        // Set before launching so the UI locks in the same frame, before the request can return.
        busy = true
        // Clears a message left by an earlier failure.
        error = null
        scope.launch {
            // Only current and next go to the server; confirm is checked locally only. The when
            // expression handles the Success and Failure results.
            when (val result = apiCall { AppContainer.api.changePassword(ChangePasswordRequest(current, next)) }) {
                is ApiResult.Success -> {
                    // The session cookie was re-issued; resync the stored session.
                    AppContainer.session.onSessionCookieReissued()
                    // Runs after the session resync. busy stays true on this path, so the form
                    // stays locked.
                    onChanged()
                }
                is ApiResult.Failure -> {
                    error = result.message
                    // The typed values are kept, so after a failure the user can edit them and
                    // submit again.
                    busy = false
                }
            }
        }
    }

    // While busy, back presses and taps outside the dialog are ignored, and Cancel is disabled, so
    // the dialog cannot close mid-request.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        icon = { Icon(Icons.Outlined.Lock, contentDescription = null) },
        title = { Text("Change password") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each field's onValueChange also clears the error, so a stale message disappears
                // as soon as the user edits.
                CwTextField(
                    value = current,
                    onValueChange = { current = it; error = null },
                    label = "Current password",
                    password = true,
                    enabled = !busy,
                )
                CwTextField(
                    value = next,
                    onValueChange = { next = it; error = null },
                    label = "New password",
                    password = true,
                    enabled = !busy,
                    supportingText = "At least 8 characters. Other devices will be signed out.",
                )
                // The Done action here submits the form, just like the confirm button.
                CwTextField(
                    value = confirm,
                    onValueChange = { confirm = it; error = null },
                    label = "Confirm new password",
                    password = true,
                    imeAction = ImeAction.Done,
                    onImeAction = { submit() },
                    enabled = !busy,
                )
                // Shows either the local rule message or the server's failure message.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            CwButton(
                text = if (busy) "Saving…" else "Change password",
                onClick = { submit() },
                enabled = !busy,
                height = 48.dp,
                fullWidth = false,
            )
        },
        dismissButton = {
            CwButton(
                text = "Cancel",
                onClick = onDismiss,
                style = CwButtonStyle.Ghost,
                enabled = !busy,
                height = 48.dp,
                fullWidth = false,
            )
        },
    )
}
