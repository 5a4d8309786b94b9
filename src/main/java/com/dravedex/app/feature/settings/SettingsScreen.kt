/*
 * Renders the settings screen as one scrolling column of cards, driven by the signed-in session,
 * the stored theme preference and a view model that exposes the logout state. Session data decides
 * which rows appear. Students get a progress link and a contest reminder switch, only email logins
 * get a change-password row, and privacy actions appear only for students whose billing is not
 * independent. Local state opens two dialogs, logout confirmation and password change. Confirming
 * logout calls the view model, and its callback then navigates to login with the back stack
 * cleared.
 */
package com.dravedex.app.feature.settings

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.data.ThemeMode
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.openInCustomTab
import com.dravedex.app.core.ui.components.ActionRow
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.SectionHeader
import com.dravedex.app.core.ui.components.SegmentedToggle
import com.dravedex.app.core.ui.components.SwitchRow
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.battles.ContestReminder
import com.dravedex.app.feature.privacy.PrivacyActions

/**
 * Reads the session, theme and logout flows as lifecycle-aware state, so the layout rebuilds
 * whenever any of them emits. When me is null, every user check below falls back to the
 * non-student branch and the header shows placeholder text.
 */
@Composable
fun SettingsScreen(nav: NavController) {
    // The view model supplies the loggingOut flag, setTheme and logout, and viewModel() returns
    // the same instance across recompositions.
    val vm: SettingsViewModel = viewModel()
    val me by AppContainer.session.me.collectAsStateWithLifecycle()
    // The initial value gives the theme toggle a selection before the preferences flow has emitted
    // anything.
    val theme by AppContainer.prefs.themeMode.collectAsStateWithLifecycle(initialValue = ThemeMode.System)
    val loggingOut by vm.loggingOut.collectAsStateWithLifecycle()

    val user = me?.user
    val ctx = LocalContext.current
    // Email/password login: staff, or students whose billing is independent.
    val emailLogin = user != null &&
        (!user.isStudent || me?.billing?.independent == true)

    // CodeBattle pre-contest reminder, an explicit opt-in.
    // Android 13+ requires runtime notification permission, requested only when the user turns it ON.
    var reminderOn by remember { mutableStateOf(ContestReminder.isEnabled(ctx)) }
    // The launcher callback both persists and mirrors the permission result. A denial therefore
    // stores false and leaves the switch off, while a grant turns the reminder on.
    val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        ContestReminder.setEnabled(ctx, granted)
        reminderOn = granted
    }

    // The dialog flags use rememberSaveable so an open dialog survives configuration changes.
    // passwordChanged uses plain remember, so its notice is lost when the screen is recreated.
    var showChangePassword by rememberSaveable { mutableStateOf(false) }
    var passwordChanged by remember { mutableStateOf(false) }
    var showLogoutConfirm by rememberSaveable { mutableStateOf(false) }

    // A back action is passed to the top bar only when an entry sits beneath this screen; with an
    // empty back stack the bar gets null.
    Scaffold(
        topBar = { CwTopBar("Settings", onBack = if (nav.previousBackStackEntry != null) { { nav.popBackStack() } } else null) },
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // ── Header: signed-in identity ──
            CwCard(Modifier.enterStagger(0), gradient = CwColors.HeroGradient, shape = RoundedCornerShape(28.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The avatar shows the trimmed first character of the name, uppercased, so "
                    // ada" shows "A". A null or blank name falls back to the placeholder glyph.
                    Box(
                        modifier = Modifier.size(64.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.22f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The initial is decorative; the name/role text right beside it carries the meaning.
                        Text(
                            user?.name?.trim()?.firstOrNull()?.uppercase() ?: "☺",
                            color = Color.White, style = MaterialTheme.typography.headlineMedium,
                            modifier = Modifier.clearAndSetSemantics { },
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(user?.name ?: "Account", color = Color.White, style = MaterialTheme.typography.headlineSmall,
                            modifier = Modifier.semantics { heading() })
                        // Only the first character of the role is capitalised for display, so
                        // "teacher" shows "Teacher", while the spoken description uses the raw
                        // role or "-".
                        Text(user?.role?.replaceFirstChar { it.uppercase() } ?: "-",
                            color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.semantics { contentDescription = "Role: ${user?.role ?: "-"}" })
                    }
                }
                // School + plan card-in-card
                val lines = buildList {
                    // Adds a School row whenever a school is present, regardless of role.
                    me?.school?.let { add("School" to it.name) }
                    // The school code is shown to non-students, or when no user is loaded, and is
                    // skipped if it is blank.
                    if (user == null || !user.isStudent) me?.school?.code?.takeIf { it.isNotBlank() }?.let { add("School code" to it) }
                    // Any billing record produces a Plan row: "Free trial" when isTrial is set,
                    // otherwise "Active".
                    me?.billing?.let { add("Plan" to if (it.isTrial) "Free trial" else "Active") }
                }
                // With no school and no billing the list is empty, and the inner card is omitted
                // entirely.
                if (lines.isNotEmpty()) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color.White.copy(alpha = 0.14f))
                            .padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        lines.forEach { (k, v) -> InfoRow(k, v) }
                    }
                }
            }

            // ── Quick links ──
            val palette = CwTheme.palette
            // Zero spacing lets the action rows sit flush against each other inside the card.
            CwCard(Modifier.enterStagger(1), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(0.dp)) {
                // A null user counts as a non-student here, so the progress link stays hidden
                // until the session loads.
                if (user?.isStudent == true) {
                    ActionRow("My progress", { nav.navigate("progress") }, leadingContent = CwIcons.Star, accent = palette.progress)
                }
                // Help chat is shown to every user.
                ActionRow("Help chat", { nav.navigate("chat") }, leadingContent = CwIcons.Chat, accent = palette.ai)
                // Every user sees this row and it always navigates to the same route; only the
                // label changes by role.
                ActionRow(
                    if (user?.isStudent == true) "YourSpace" else "YourSpace staff console",
                    { nav.navigate("yourspace") },
                    leadingContent = CwIcons.Heart,
                    accent = palette.yourspace,
                )
                // The site opens in a custom tab through the shared helper rather than through the
                // navigation graph.
                ActionRow("Open tinkerlab.example in browser", { openInCustomTab(ctx, "https://tinkerlab.example") },
                    leadingContent = CwIcons.Globe, accent = palette.coderland, trailingIcon = CwIcons.OpenInNew)
            }

            // ── CodeBattle contest reminder (students only) ──
            if (user?.isStudent == true) {
                CwCard(Modifier.enterStagger(2), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)) {
                    // Turning the switch on with SDK 33 or higher and no notification permission
                    // hands the decision to the permission launcher. Every other case writes the
                    // choice straight away: turning off, an older SDK, or permission already
                    // granted. For example, on SDK 32 turning it on stores true immediately.
                    SwitchRow(
                        label = "CodeBattle reminder (8 PM)",
                        checked = reminderOn,
                        onCheckedChange = { want ->
                            if (want && Build.VERSION.SDK_INT >= 33 && !ContestReminder.hasNotificationPermission(ctx)) {
                                // Ask the OS; the permission result decides whether the reminder is enabled.
                                notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                ContestReminder.setEnabled(ctx, want)
                                reminderOn = want
                            }
                        },
                        subtitle = "Notifications",
                        leadingIcon = CwIcons.Bell,
                        accent = palette.battles,
                    )
                }
            }

            // ── Privacy & data ──
            SectionHeader("Privacy & data", modifier = Modifier.enterStagger(if (user?.isStudent == true) 3 else 2))
            // Privacy actions appear only for students whose billing is not marked independent; a
            // missing billing record counts as not independent. The notice itself is always shown.
            PrivacyActions(
                nav = nav,
                actionsVisible = user?.isStudent == true && me?.billing?.independent != true,
                notice = true,
            )

            // ── Appearance ──
            CwCard(Modifier.enterStagger(if (user?.isStudent == true) 4 else 3)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconBlob(CwIcons.Palette, tone = palette.learn, size = 44.dp)
                    Spacer(Modifier.width(14.dp))
                    Text("Theme", style = MaterialTheme.typography.titleSmall, modifier = Modifier.semantics { heading() })
                }
                // The toggle options follow ThemeMode.entries order, and the three icons below are
                // paired with them by position.
                val themes = ThemeMode.entries
                // If the stored theme is not found, indexOf returns -1, which is coerced to 0. The
                // System entry is labelled "System"; every other entry uses its enum name.
                SegmentedToggle(
                    options = themes.map { if (it == ThemeMode.System) "System" else it.name },
                    selected = themes.indexOf(theme).coerceAtLeast(0),
                    onSelect = { vm.setTheme(themes[it]) },
                    icons = listOf(CwIcons.Settings, CwIcons.LightMode, CwIcons.DarkMode),
                )
            }

            // ── Account ──
            val notes = if (passwordChanged) "Password changed. Other devices have been signed out." else null
            // Stagger indices shift down by one for non-students, because the reminder card is
            // absent. Students get 3, 4 and 5; everyone else gets 2, 3 and 4.
            CwCard(Modifier.enterStagger(if (user?.isStudent == true) 5 else 4), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(0.dp)) {
                // Change password is offered only when emailLogin holds, meaning staff, or
                // students with independent billing.
                if (emailLogin) {
                    ActionRow("Change password", { showChangePassword = true }, leadingContent = CwIcons.Key, accent = palette.ai)
                }
                ActionRow("About Tinkerlab", { nav.navigate("settings/about") }, leadingContent = CwIcons.Info, accent = palette.neutral)
            }
            // The success notice appears only after ChangePasswordDialog reports a change during
            // this composition.
            if (notes != null) {
                NoticeCard(notes, tone = palette.success, icon = CwIcons.CheckCircle)
            }

            // The button only opens the confirmation dialog. While loggingOut is true it shows the
            // loading label and the loading state.
            CwButton(
                text = if (loggingOut) "Logging out…" else "Log out",
                onClick = { showLogoutConfirm = true },
                style = CwButtonStyle.Secondary,
                leadingIcon = CwIcons.Logout,
                loading = loggingOut,
            )
            Spacer(Modifier.height(8.dp))
        }
    }

    // ── Logout confirm ──
    if (showLogoutConfirm) {
        // Confirm closes the dialog first and then calls vm.logout. Its callback opens login on
        // tab 1 for email accounts and tab 0 otherwise. popUpTo(0) inclusive clears the whole back
        // stack, so Back cannot return here. The body text uses the same emailLogin check to
        // describe the matching sign-in method.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                CwButton("Log out", { showLogoutConfirm = false; vm.logout { nav.navigate(Routes.login(startTab = if (emailLogin) 1 else 0)) { popUpTo(0) { inclusive = true } } } }, height = 48.dp, fullWidth = false)
            },
            dismissButton = { CwButton("Cancel", { showLogoutConfirm = false }, style = CwButtonStyle.Ghost, height = 48.dp, fullWidth = false) },
            icon = { IconBlob(CwIcons.Logout, tone = CwTheme.palette.neutral) },
            title = { Text("Log out?") },
            text = { Text(if (emailLogin) "You'll need your email and password to sign in again." else "You'll need your school code, username and PIN to sign in again.") },
        )
    }

    // ── Change password (email accounts only) ──
    if (showChangePassword) {
        // A successful change closes the dialog and sets passwordChanged, which shows the success
        // notice under the account card.
        ChangePasswordDialog(
            onDismiss = { showChangePassword = false },
            onChanged = { showChangePassword = false; passwordChanged = true },
        )
    }
}

/**
 * Lays out one label/value pair, with the label taking 40% of the width and the value taking 60%,
 * aligned to the end.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    // Merge each label/value pair into one node so a screen reader reads "Label: value" instead of splitting the
    // muted caption from the strong value across two swipes.
    Row(
        Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The label is dimmed relative to the value so the value reads as the stronger text.
        Text(label, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(0.4f))
        Text(value, color = Color.White, style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.End, modifier = Modifier.weight(0.6f))
    }
}
