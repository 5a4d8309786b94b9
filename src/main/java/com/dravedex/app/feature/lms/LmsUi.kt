/*
 * Shared LMS helpers: two readers of the current session, an Android share-sheet launcher and
 * three small Compose pieces. The readers return null or "" when a value is missing, so callers
 * never handle a missing session themselves. CredentialDialog's Share button calls shareText,
 * passing the dialog title as both the subject and the chooser title. Neither dialog keeps any
 * state. The caller decides whether a dialog shows and must hide it from onConfirm or onDismiss.
 */
package com.dravedex.app.feature.lms

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.dravedex.app.AppContainer
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.core.ui.theme.CwTheme

/** The signed-in user's role ("principal", "teacher", "student"), or null when signed out. */
fun currentRole(): String? = AppContainer.session.me.value?.user?.role

/** The signed-in user's school code, or "" without a school. */
fun currentSchoolCode(): String = AppContainer.session.me.value?.school?.code.orEmpty()

/** Offers [text] to the apps that take shared text, titled [fileName]. */
fun shareText(ctx: Context, text: String, fileName: String) {
    // The SEND intent carries plain text, with fileName as the subject for apps that use one, such
    // as mail.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, fileName).putExtra(Intent.EXTRA_TEXT, text)
    // Wrapping the intent in a chooser shows the app picker every time. FLAG_ACTIVITY_NEW_TASK
    // lets the start succeed when ctx is not an Activity, such as an application context.
    ctx.startActivity(Intent.createChooser(send, fileName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** A circle with the first letter of [name]. */
@Composable
fun InitialAvatar(name: String, accent: CwAccent = CwTheme.palette.learn) {
    // The circle is clipped before the background is drawn, so the 40dp fill comes out round.
    Box(Modifier.size(40.dp).clip(CircleShape).background(accent.container), contentAlignment = Alignment.Center) {
        // The name is trimmed first, so " diya" shows "D" and not a blank. An empty or blank name
        // gives "", and the circle is then left empty.
        Text(name.trim().take(1).uppercase(), color = accent.onContainer, style = MaterialTheme.typography.titleMedium)
    }
}

/** Asks before an action; Cancel or an outside tap dismisses. */
@Composable
fun ConfirmDialog(title: String, message: String, confirmText: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Back presses and outside taps go to onDismiss, the same as Cancel. onConfirm does not close
    // the dialog itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { CwButton(confirmText, onConfirm, style = CwButtonStyle.Danger, height = 48.dp, fullWidth = false) },
        dismissButton = { CwButton("Cancel", onDismiss, style = CwButtonStyle.Ghost, height = 48.dp, fullWidth = false) },
        title = { Text(title) },
        text = { Text(message) },
    )
}

/** Shows a new login once: label/value [items], with Share ([shareText]) and Done. */
@Composable
fun CredentialDialog(title: String, subtitle: String, items: List<Pair<String, String>>, shareText: String, onDismiss: () -> Unit) {
    // The context is read here, during composition, because a composition local can't be read
    // inside the click lambda.
    val ctx = LocalContext.current
    // Done, back and an outside tap all call onDismiss. Nothing records whether the login was
    // shared before the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { CwButton("Done", onDismiss, height = 48.dp, fullWidth = false) },
        dismissButton = {
            CwButton("Share", { shareText(ctx, shareText, title) }, style = CwButtonStyle.Ghost,
                leadingIcon = CwIcons.Share, height = 48.dp, fullWidth = false)
        },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Rows follow the order of items. Each label sits at the left and its value at the
                // right.
                items.forEach { (label, value) ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(label, style = MaterialTheme.typography.labelLarge)
                        // Values are set in a monospace font, so each character of a code stays
                        // easy to tell apart.
                        Text(value, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
        },
    )
}
