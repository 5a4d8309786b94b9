/*
 * Renders the sign-in screen and routes the user onward once the view model reports a result.
 * Every field value, the active tab, the loading flag and the error come from LoginViewModel
 * flows; edits, tab switches and submits go back to it through callbacks, so the composable itself
 * holds only the open state of the PIN guide and the forgot sheet. Two LaunchedEffect blocks watch
 * pendingParent and signedInRole and turn each non-null value into a navigation call. ModeCard
 * draws the two selectable mode choices that drive the tab value.
 */
package com.dravedex.app.feature.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.openInCustomTab
import com.dravedex.app.core.ui.premium.LogoMark
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * Login with two modes: school code + username + PIN, or email + password.
 * After sign-in the back stack is cleared and the role's home screen opens.
 */
@Composable
fun LoginScreen(
    nav: NavController,
    showPinGuide: Boolean = false,
    startTab: Int? = null
) {
    // The factory lambda runs only when no LoginViewModel exists yet for the current
    // ViewModelStoreOwner, so recomposition and configuration changes reuse one instance;
    // createSavedStateHandle gives it a handle that can restore its state after the process is
    // recreated.
    val vm: LoginViewModel = viewModel { LoginViewModel(createSavedStateHandle()) }
    // Each flow is collected only while the lifecycle is at least STARTED, so the screen stops
    // observing in the background and picks up the latest values when it returns.
    val tab by vm.tab.collectAsStateWithLifecycle()
    val code by vm.code.collectAsStateWithLifecycle()
    val username by vm.username.collectAsStateWithLifecycle()
    val pin by vm.pin.collectAsStateWithLifecycle()
    val email by vm.email.collectAsStateWithLifecycle()
    val password by vm.password.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    val signedInRole by vm.signedInRole.collectAsStateWithLifecycle()
    val pendingParent by vm.pendingParent.collectAsStateWithLifecycle()

    val context = LocalContext.current
    val focus = LocalFocusManager.current
    // The initial value is read from showPinGuide only on first composition; after that the saved
    // flag wins, so a dismissed guide stays closed across rotation even if showPinGuide is still
    // true.
    var guideOpen by rememberSaveable { mutableStateOf(showPinGuide) }
    // Saved the same way, so the forgot sheet survives a configuration change while open.
    var forgotOpen by rememberSaveable { mutableStateOf(false) }

    // Optional tab to open on ("School code" vs "Email"); out-of-range values are ignored.
    LaunchedEffect(startTab) { startTab?.takeIf { it in 0..1 }?.let(vm::setTab) }

    // ── Navigation ──────────────────────────────────────────────────────────────
    LaunchedEffect(pendingParent) {
        // Copies the request into a local before consuming it, so the navigation below uses the
        // value read here whatever consumePendingParent does to the flow.
        val request = pendingParent ?: return@LaunchedEffect
        // Consumed before navigating, so a later restart of this effect does not push the
        // pending-parent route a second time for the same request.
        vm.consumePendingParent()
        nav.navigate(Routes.parentPending(request))
    }
    // Fires whenever signedInRole changes; a null role means not signed in yet and does nothing.
    LaunchedEffect(signedInRole) {
        val role = signedInRole ?: return@LaunchedEffect
        val dest = Routes.homeFor(role)
        if (dest != null) {
            // popUpTo(0) with inclusive pops the whole back stack, so pressing back from the home
            // screen cannot return to this login screen.
            nav.navigate(dest) { popUpTo(0) { inclusive = true } }
        } else {
            // Roles for which homeFor yields no route fall back to the splash route, with the same
            // full back-stack clear.
            nav.navigate("splash") { popUpTo(0) { inclusive = true } }
        }
    }

    // ── UI ──────────────────────────────────────────────────────────────────────
    val ink = MaterialTheme.colorScheme
    val palette = CwTheme.palette
    Box(Modifier.fillMaxSize().background(ink.background)) {
        // Gold glow behind the header.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .size(340.dp)
                .background(CwColors.GoldGlow)
        )

        // imePadding comes before verticalScroll so the scroll viewport shrinks above the keyboard
        // and the focused field can be scrolled into view; statusBarsPadding sits inside the
        // scroll so that inset scrolls away with the content.
        Column(
            Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 20.dp)
        ) {
            Spacer(Modifier.height(18.dp))

            // ── Wordmark ────────────────────────────────────────────────────────
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                LogoMark(size = 52.dp)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Dravedex",
                    style = MaterialTheme.typography.titleLarge,
                    color = CwColors.Gold
                )
                Text(
                    "SAMPLE ACADEMY LABS",
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 9.sp,
                        letterSpacing = 0.2.em
                    ),
                    color = ink.onSurfaceVariant
                )
            }

            Spacer(Modifier.height(26.dp))

            // Heading semantics let screen-reader users jump straight to this title.
            Text(
                "Welcome to Dravedex.",
                style = MaterialTheme.typography.headlineLarge,
                color = ink.secondary,
                modifier = Modifier.semantics { heading() }
            )
            Text(
                "Learn coding. Build projects. Compete. Grow.",
                style = MaterialTheme.typography.bodyMedium,
                color = ink.onSurfaceVariant
            )

            Spacer(Modifier.height(16.dp))

            // ── Mode cards ──────────────────────────────────────────────────────
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Both cards read the same tab value, so exactly one is marked selected when tab
                // is 0 or 1.
                ModeCard(
                    emoji = "🏫",
                    title = "School code",
                    subtitle = "Your school gave you a code, username and PIN",
                    selected = tab == 0,
                    onClick = { vm.setTab(0) }
                )
                ModeCard(
                    emoji = "✉️",
                    title = "Email",
                    subtitle = "You signed up yourself, or you are a teacher or parent",
                    selected = tab == 1,
                    onClick = { vm.setTab(1) }
                )

                // Adds to the surrounding 10.dp spacing, so the gap between the email card and the
                // fields is 10 + 2 + 10 = 22.dp.
                Spacer(Modifier.height(2.dp))

                // Cross-fade between the two sets of fields when the tab changes.
                AnimatedContent(
                    targetState = tab,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "loginTab"
                ) { current ->
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Branches on the lambda's current, not on tab, so the outgoing field set
                        // keeps showing its own fields while it fades out.
                        if (current == 0) {
                            // Characters capitalization plus a 12-character cap fit codes shaped
                            // like the placeholder.
                            CwTextField(
                                value = code,
                                onValueChange = vm::onCodeChange,
                                label = "School code",
                                placeholder = "e.g. AB12CD",
                                capitalization = KeyboardCapitalization.Characters,
                                maxLength = 12
                            )
                            CwTextField(
                                value = username,
                                onValueChange = vm::onUsernameChange,
                                label = "Username",
                                maxLength = 40
                            )
                            // The PIN field has no maxLength, unlike the code and username fields,
                            // matching the guide's note that a PIN may be longer than four digits.
                            CwTextField(
                                value = pin,
                                onValueChange = vm::onPinChange,
                                label = "PIN",
                                keyboardType = KeyboardType.NumberPassword,
                                password = true,
                                imeAction = ImeAction.Done,
                                onImeAction = { focus.clearFocus(); vm.submit() }
                            )
                        } else {
                            // Email gets a 160-character cap; the password field below has none.
                            CwTextField(
                                value = email,
                                onValueChange = vm::onEmailChange,
                                label = "Email",
                                keyboardType = KeyboardType.Email,
                                maxLength = 160
                            )
                            CwTextField(
                                value = password,
                                onValueChange = vm::onPasswordChange,
                                label = "Password",
                                keyboardType = KeyboardType.Password,
                                password = true,
                                imeAction = ImeAction.Done,
                                onImeAction = { focus.clearFocus(); vm.submit() }
                            )
                        }
                    }
                }

                // The notice is composed only while error is non-null; with no error nothing takes
                // its place in the column.
                error?.let {
                    // Assertive live region so screen readers announce the sign-in error.
                    NoticeCard(
                        text = it,
                        modifier = Modifier.semantics {
                            liveRegion = LiveRegionMode.Assertive
                        },
                        tone = palette.danger,
                        icon = CwIcons.Error
                    )
                }

                // One button serves both modes: submit decides from its own state which
                // credentials to send, and the label switches to the in-progress text while
                // loading is true.
                CwButton(
                    text = if (loading) "Signing in…" else "Continue",
                    onClick = { focus.clearFocus(); vm.submit() },
                    loading = loading
                )

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label follows the active tab, and the same tab value tells ForgotSheet
                    // which mode to help with when it opens.
                    CwButton(
                        text = if (tab == 0) "Forgot PIN?" else "Forgot password?",
                        onClick = { forgotOpen = true },
                        style = CwButtonStyle.Ghost,
                        height = 44.dp,
                        fullWidth = false
                    )
                    // Always goes to the student sign-up route, whichever tab is selected.
                    CwButton(
                        text = "New here? Sign up",
                        onClick = {
                            nav.navigate("signup/student")
                        },
                        style = CwButtonStyle.Ghost,
                        height = 44.dp,
                        fullWidth = false
                    )
                }
                // Opens an external page in a custom tab using the Activity context captured
                // above.
                CwButton(
                    text = "Get CodeShaala for your school",
                    onClick = { openInCustomTab(context, "https://schools-site.example/schools") },
                    style = CwButtonStyle.Secondary,
                    leadingIcon = CwIcons.School,
                    height = 46.dp
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "SAMPLE EDUCATION PVT LTD",
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, letterSpacing = 0.18.em),
                    color = ink.onSurfaceVariant.copy(alpha = 0.6f),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                // A zero-size spacer padded by the navigation-bar inset, so the last item can
                // scroll clear of the system navigation bar.
                Spacer(Modifier.navigationBarsPadding())
            }
        }
    }

    // "What is a PIN?" guide; opens by itself when showPinGuide is set.
    if (guideOpen) {
        // Both an outside tap or back press and the OK button clear guideOpen, which removes the
        // dialog on the next recomposition.
        AlertDialog(
            onDismissRequest = { guideOpen = false },
            confirmButton = {
                CwButton(
                    text = "OK",
                    onClick = { guideOpen = false },
                    height = 48.dp
                )
            },
            icon = { Text("🔑", fontSize = 28.sp) },
            title = { Text("What is a PIN?") },
            text = {
                Text("A PIN is a short number your school chose for you — usually four digits, but yours might be longer.")
            }
        )
    }
    if (forgotOpen) {
        // emailTab is recomputed on each recomposition, so it tracks the current tab even if the
        // tab changes while the sheet is open.
        ForgotSheet(emailTab = tab == 1, onDismiss = { forgotOpen = false })
    }
}

/**
 * One selectable sign-in mode card, with an emoji badge, a title and a subtitle.
 */
@Composable
private fun ModeCard(
    emoji: String,
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val ink = MaterialTheme.colorScheme
    // One shape instance is shared by clip and border so the fill, the touch ripple and the
    // outline round off the same corners.
    val shape = RoundedCornerShape(14.dp)

    // Selectable with the RadioButton role: the cards are one choice among several.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) ink.primaryContainer else ink.surface)
            .border(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) ink.primary else CwTheme.palette.cardBorder,
                shape = shape
            )
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 38.dp circular badge, so both cards line up whatever emoji they show.
        Box(
            Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(ink.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            Text(emoji, fontSize = 18.sp)
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1f lets the text take all remaining width, pushing the check mark to the trailing
        // edge and wrapping long subtitles instead of overflowing.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = ink.secondary)
            Text(subtitle, style = MaterialTheme.typography.labelSmall, color = ink.onSurfaceVariant)
        }
        // The check icon appears only on the selected card, so the selected card's text column is
        // narrower than the other's.
        if (selected) {
            CwIconView(CwIcons.Check, null, tint = ink.primary, size = 20.dp)
        }
    }
}
