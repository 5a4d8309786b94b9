/*
 * Builds the account deletion screen: it reads the session's `me` payload and a profile view model
 * to choose among three modes, then either shows an erasure-request route or a password and
 * typed-confirmation form backed by DeleteAccountViewModel. State flows one way: the two view
 * models' `ui` flows drive what is drawn, and the local `password`, `confirm` and `showConfirm`
 * values are shared by the form, its button and the final AlertDialog. A delete call goes through
 * `deleteViewModel.delete` either straight from the button (invalid input) or from the dialog's
 * Delete button (valid input). Once `ui.deleted` turns true, the column shows only the
 * confirmation and an OK that resets navigation to login.
 */
package com.dravedex.app.feature.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwText
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.Icon
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.SectionCard
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.privacy.DeleteAccountViewModel
import com.dravedex.app.feature.privacy.PrivacyLogic
import com.dravedex.app.feature.privacy.ProfileViewModel

/**
 * Delete account — an independent account permanently erases itself after a
 * password + typed-`DELETE` confirmation; a principal or school-managed account
 * is routed to an erasure request instead. The mode split is
 * [PrivacyLogic.deleteMode]. After deletion the screen shows a confirmation
 * whose OK returns to login.
 */
@Composable
fun DeleteAccountScreen(nav: NavController) {
    // Collected with lifecycle awareness, so the screen redraws whenever the session's `me` value
    // changes; it may be null, in which case user, role and billing are all treated as absent
    // below.
    val meResponse by AppContainer.session.me.collectAsStateWithLifecycle()
    // The profile's `schoolManaged` flag decides whether a school owns this
    // account; the `me` payload is the fallback used to derive whether the
    // account is a student.
    val profileViewModel: ProfileViewModel = viewModel(key = "delete-profile")
    // The explicit key gives this screen its own ProfileViewModel instance in the view model
    // store, separate from one created under the default key by the same owner.
    val profileUi by profileViewModel.ui.collectAsStateWithLifecycle()
    // Owns the `busy`, `error` and `deleted` flags read throughout the layout.
    val deleteViewModel: DeleteAccountViewModel = viewModel()
    val ui by deleteViewModel.ui.collectAsStateWithLifecycle()
    // The typed password and confirmation live here rather than in the view model and are passed
    // to `delete` on each call, so the dialog uses whatever is in the fields when Delete is
    // tapped.
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // Drives the AlertDialog drawn after the Scaffold; only the button's valid-input branch sets
    // it to true.
    var showConfirm by remember { mutableStateOf(false) }

    // popUpTo(0) inclusive clears the whole back stack, so back from login cannot return to
    // screens of the erased account. startTab = 1 opens login on its Email tab.
    val gotoLogin = remember(nav) {
        { nav.navigate(Routes.login(startTab = 1)) { popUpTo(0) { inclusive = true } }; Unit }
    }
    // `popBackStack` returns a Boolean, so the trailing Unit makes the lambda fit `() -> Unit`
    // callbacks such as `onBack` and `onClick`.
    val goBack = remember(nav) { { nav.popBackStack(); Unit } }

    // Once `ui.deleted` is true, no back handler is passed to the top bar, leaving the OK button's
    // `gotoLogin` as the exit this screen wires up.
    Scaffold(
        topBar = { CwTopBar("Delete account", onBack = if (ui.deleted) null else goBack) },
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Post-delete confirmation.
            if (ui.deleted) {
                // The mascot sits in its own full-width column only so it can be centred while the
                // outer column keeps its default start alignment.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Mascot(size = 120.dp, mood = MascotMood.Waiting)
                }
                SectionCard(title = "Your account has been deleted") {
                    CwText(
                        "Your school records were closed too. Thanks for learning with us.",
                        color = CwTheme.palette.muted,
                    )
                }
                // OK clears the back stack through `gotoLogin` instead of popping, since the
                // screens below belong to the erased account.
                GradientButton("OK", onClick = gotoLogin)
                // Returning here skips the mode branches and the "Keep my account" button, so
                // after deletion the confirmation content is all that is drawn.
                return@Column
            }

            // Hold off choosing a mode until the profile has loaded.
            if (profileUi.loading && profileUi.profile == null) {
                // The scrolling column measures children with unbounded height, so the loading
                // view gets a finite maximum here.
                Box(Modifier.heightIn(max = 600.dp)) { LoadingState() }
                // Only the first load blocks: if a profile is already present during a reload, or
                // loading ended without one, the code below proceeds and the fallback decides.
                return@Column
            }
            // A missing `me` payload leaves `user` null, so the role passed on is null and
            // `isStudent` is false.
            val user = meResponse?.user
            val independent = meResponse?.billing?.independent == true
            // Independent billing overrides the student flag: a user with `isStudent` true but
            // `billing.independent` true counts as not a student here.
            val isStudent = user?.isStudent == true && !independent
            // With a loaded profile its `schoolManaged` value wins; if the profile or that value
            // is null, `isStudent` stands in, e.g. no profile and a non-independent student gives
            // true.
            val mode = PrivacyLogic.deleteMode(user?.role, profileUi.profile?.schoolManaged ?: isStudent)

            when (mode) {
                // Principal deleting closes the whole school, so it goes through
                // an erasure request instead.
                PrivacyLogic.DeleteMode.Principal -> {
                    SectionCard(title = "A principal account closes the whole school") {
                        CwText(
                            "Deleting it closes the entire school and everyone in it. That action has a longer countdown and needs a different route — open a grievance so your school's requested erasure is scheduled properly.",
                            color = CwTheme.palette.muted,
                        )
                    }
                    // Navigates to the grievance route with the "erasure" argument without
                    // popping, so back returns to this screen.
                    GradientButton("Raise an erasure request", onClick = { nav.navigate(Routes.grievance("erasure")) })
                }
                // School-managed student: block self-delete in place and route
                // to the grievance form.
                PrivacyLogic.DeleteMode.SchoolManaged -> {
                    SectionCard(title = "Your school manages your account") {
                        CwText(
                            "This student account is tied to a school record, so it can't be erased from here. Ask your school, or raise an erasure request — the school is then notified and acts on it.",
                            color = CwTheme.palette.muted,
                        )
                    }
                    // Same destination as the principal case; only the explanatory card differs.
                    GradientButton("Raise an erasure request", onClick = { nav.navigate(Routes.grievance("erasure")) })
                }
                // Independent: the permanent password + typed-DELETE gate.
                PrivacyLogic.DeleteMode.SelfService -> {
                    NoticeCard(
                        text = "This permanently erases your account, progress, CodeBattles scores and settings. It can't be undone.",
                        tone = CwTheme.palette.danger,
                        icon = CwIcons.Delete,
                        title = "Delete my account and data",
                    )
                    // Offer an export first so a student can take a copy before it's gone.
                    NoticeCard(
                        text = "Want a copy first? Use \"Download my data\" in Privacy & data.",
                        tone = CwTheme.palette.ai,
                        icon = CwIcons.Download,
                    )

                    // Marked as a password field and bound to the shared `password` state read by
                    // both the button and the dialog.
                    CwTextField(
                        value = password,
                        onValueChange = { password = it },
                        label = "Your password",
                        password = true,
                    )
                    // Character capitalisation is only a keyboard hint and does not change typed
                    // text, so whether lowercase input passes is up to `PrivacyLogic.deleteError`.
                    CwTextField(
                        value = confirm,
                        onValueChange = { confirm = it },
                        label = "Type DELETE to confirm",
                        capitalization = KeyboardCapitalization.Characters,
                        maxLength = 10,
                    )

                    // The assertive live region makes screen readers announce the message as soon
                    // as the view model reports an error.
                    ui.error?.let { msg ->
                        NoticeCard(
                            text = msg,
                            tone = CwTheme.palette.danger,
                            icon = CwIcons.Error,
                            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Assertive },
                        )
                    }

                    // While `ui.busy` is true the label changes and the button is put in its
                    // loading state.
                    CwButton(
                        text = if (ui.busy) "Deleting…" else "Delete my account",
                        onClick = {
                            // Invalid input goes straight to the VM so it can
                            // report the error; valid input asks for a final
                            // confirmation first.
                            if (PrivacyLogic.deleteError(password, confirm) != null) {
                                deleteViewModel.delete(password, confirm)
                            } else {
                                // This opens the dialog below; nothing is deleted until its Delete
                                // button is tapped.
                                showConfirm = true
                            }
                        },
                        loading = ui.busy,
                        style = CwButtonStyle.Danger,
                        leadingIcon = CwIcons.Delete,
                    )
                }
            }

            // Reached in every mode once the profile gate has passed, but never after deletion
            // because of the early return above.
            CwButton(
                text = "Keep my account",
                onClick = goBack,
                style = CwButtonStyle.Secondary,
                leadingIcon = CwIcons.Check,
            )
        }
    }

    // Final confirmation before the account is deleted.
    if (showConfirm) {
        // Delete closes the dialog before calling `delete`, so the result shows up in the form
        // through `ui.busy` and `ui.error`; dismissing it or tapping Cancel only clears
        // `showConfirm` and keeps the typed values.
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            confirmButton = {
                CwButton(
                    text = "Delete",
                    onClick = {
                        showConfirm = false
                        deleteViewModel.delete(password, confirm)
                    },
                    style = CwButtonStyle.Danger,
                    height = 48.dp,
                    fullWidth = false,
                )
            },
            dismissButton = {
                CwButton(
                    text = "Cancel",
                    onClick = { showConfirm = false },
                    style = CwButtonStyle.Ghost,
                    height = 48.dp,
                    fullWidth = false,
                )
            },
            icon = { Icon(CwIcons.Delete, contentDescription = null, tint = CwTheme.palette.danger.main) },
            title = { CwText("Permanently delete your account?") },
            text = { CwText("Your progress, CodeBattles scores and settings will be erased. This can't be undone.") },
        )
    }
}
