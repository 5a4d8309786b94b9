/*
 * Shows a status screen while a child's account waits for a parent or guardian to approve it, with
 * a button to resend the consent email and ways back to sign-in. The resend button starts a
 * coroutine that calls AppContainer.session.resendParentConsent with the account email, then
 * writes the outcome into msg and msgOk, which the notice card renders. The busy flag blocks a
 * second request until the first returns. When sendFailed is true, the screen opens with an error
 * notice already showing.
 */
package com.dravedex.app.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dravedex.app.AppContainer
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.theme.CwTheme

import kotlinx.coroutines.launch

/**
 * Shown while a child's account waits for a parent or guardian to approve it.
 */
@Composable
fun ParentPendingScreen(nav: NavController, email: String, parentEmail: String?, sendFailed: Boolean) {
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // pending resend is not finished after the user navigates away.
    val scope = rememberCoroutineScope()
    // Plain remember: a rotation or process restore cancels the request's coroutine, which is the
    // only one that clears the flag, so the flag starts over as false.
    var busy by remember { mutableStateOf(false) }
    // Saved state keeps the notice across rotation. The sendFailed text is only the initial value,
    // so a message restored from saved state takes its place.
    var msg by rememberSaveable { mutableStateOf<String?>(
        if (sendFailed) "We could not send the email just now — tap \"Email my parent again\"." else null
    ) }
    // Picks the notice's tone and icon. It starts false, so the sendFailed message shows with the
    // danger style and the info icon.
    var msgOk by rememberSaveable { mutableStateOf(false) }

    // popUpTo(0) with inclusive = true clears the whole back stack before opening login, so
    // pressing back from login cannot return to this screen.
    val backToSignIn = { nav.navigate(Routes.login(false, 1)) { popUpTo(0) { inclusive = true } } }

    val palette = CwTheme.palette
    // The top bar's back arrow uses the same lambda as the "Back to sign in" button, so it goes to
    // login instead of popping to the previous screen.
    Scaffold(topBar = { CwTopBar("Almost there", onBack = backToSignIn) }) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // BottomEnd alignment places the mail blob over the bottom-right corner of the 132
                // dp mascot.
                Box(contentAlignment = Alignment.BottomEnd) {
                    Mascot(size = 132.dp, mood = MascotMood.Waiting)
                    IconBlob(CwIcons.Mail, tone = palette.learn, size = 48.dp, badge = true)
                }
            }

            // The heading semantics let screen-reader users jump straight to this title.
            Text(
                "Waiting for your parent to approve",
                style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().semantics { heading() },
            )

            // A null, empty or whitespace-only parentEmail falls through to the generic text,
            // which names no address.
            Text(
                if (!parentEmail.isNullOrBlank())
                    "We sent a link to $parentEmail. Once they approve and set your password, you can sign in."
                else
                    "Your parent or guardian needs to approve your account first. We emailed them a link — ask them to check their inbox (and spam). Once they approve and set your password, you can sign in.",
                style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
            )

            CwCard(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    IconBlob(CwIcons.Clock, tone = palette.progress, size = 40.dp)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text the row's remaining width after the 40 dp icon and
                    // 12 dp spacer, so long text wraps instead of overflowing.
                    Text(
                        "The link works for 7 days. If they don't approve, your details are deleted automatically.",
                        style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f),
                    )
                }
                Row(verticalAlignment = Alignment.Top) {
                    IconBlob(CwIcons.Shield, tone = palette.coderland, size = 40.dp)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        "Why? India's Digital Personal Data Protection Act, 2023 needs a parent's consent before a child under 18 can use an account.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f),
                    )
                }
            }

            // The polite live region makes screen readers announce a new message without
            // interrupting current speech. The card only exists while msg is non-null.
            msg?.let { NoticeCard(it, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                tone = if (msgOk) palette.success else palette.danger,
                icon = if (msgOk) CwIcons.CheckCircle else CwIcons.Info) }

            // Resend the parent-consent email; ignored while a request is in flight.
            if (email.isNotBlank()) {
                // The button is only shown when email is not blank, because the resend call is
                // keyed on it. The early return and enabled = !busy both stop a second tap from
                // starting a parallel request.
                CwButton(
                    text = if (busy) "Sending…" else "Email my parent again",
                    onClick = {
                        if (busy) return@CwButton
                        busy = true
                        scope.launch {
                            // Both branches set the message, and busy is cleared after either
                            // result, so the button re-enables whether the call succeeded or
                            // failed.
                            when (val r = AppContainer.session.resendParentConsent(email)) {
                                is ApiResult.Success -> {
                                    msgOk = true
                                    // When the server sends no message, this generic text is
                                    // shown. It does not confirm that an account exists.
                                    msg = r.value.message ?: "If an account is waiting for approval, we have emailed the parent or guardian again."
                                }
                                is ApiResult.Failure -> { msgOk = false; msg = r.message }
                            }; busy = false
                        }
                    },
                    style = CwButtonStyle.Secondary,
                    leadingIcon = CwIcons.Mail,
                    enabled = !busy,
                )
            }

            // Uses the same back-stack-clearing navigation as the top bar.
            GradientButton(text = "Back to sign in", onClick = backToSignIn)
            // Opens the in-app web route with a site path and a page title rather than leaving the
            // app.
            CwButton(
                text = "How we protect children's data",
                onClick = { nav.navigate(Routes.web("/dpdp/", "Your data & the DPDP Act")) },
                style = CwButtonStyle.Ghost,
                leadingIcon = CwIcons.Shield,
                height = 48.dp,
            )
        }
    }
}
