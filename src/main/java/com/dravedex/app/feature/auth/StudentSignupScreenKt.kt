package com.dravedex.app.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.ConfettiBurst
import com.dravedex.app.core.ui.components.FormSection
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.components.StepIndicator
import com.dravedex.app.core.ui.theme.CwTheme

/**
 * StepIndicator positions 1 to 3 index into these labels in order.
 */
private val SIGNUP_STEPS = listOf("Getting started", "Your details", "Check your email")

/** The scrolling signup body for one step: intro, the section cards and the feedback/CTA. */
@Composable
private fun signupContent(
    pageState: MutableIntState,
    controller: NavController,
    model: StudentSignupViewModel,
    manager: FocusManager,
    stepState: State<SignupStep>,
    feedbackState: State<String?>,
    sendingState: State<Boolean>,
    detailState: State<String?>,
    confettiState: MutableIntState,
    pad: PaddingValues,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(pad),
        contentAlignment = Alignment.TopStart,
    ) {
        // imePadding comes before verticalScroll so the scroll viewport shrinks by the keyboard
        // inset, and fields near the bottom can still be scrolled into view above it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The success step shows no step indicator.
            when (stepState.value) {
                // The gate and the form share the first two indicator steps. While pageState is
                // below 2 the gate is still running and step 1 is lit; once the gate has moved
                // pageState to 2, the form lights step 2.
                SignupStep.Form -> if (pageState.intValue < 2) {
                    StepIndicator(1, 3, steps = SIGNUP_STEPS)
                } else {
                    StepIndicator(2, 3, steps = SIGNUP_STEPS)
                }
                SignupStep.Otp -> StepIndicator(3, 3, steps = SIGNUP_STEPS)
                else -> Unit
            }
            if (stepState.value == SignupStep.Form && pageState.intValue < 2) {
                SignupGate(
                    page = pageState.intValue,
                    onContinue = { pageState.intValue = it },
                    onBack = { controller.popBackStack() },
                )
                // Returning here skips the whole form while the gate pages (0 and 1) are showing.
                // ConfettiBurst still renders because it sits outside this Column.
                return@Column
            }
            when (stepState.value) {
                SignupStep.Form -> {
                    // These flows are collected only while the form branch is composed.
                    // collectAsStateWithLifecycle also stops collecting when the lifecycle drops
                    // below STARTED.
                    val nameState = model.name.collectAsStateWithLifecycle()
                    val emailState = model.email.collectAsStateWithLifecycle()
                    val dobState = model.dob.collectAsStateWithLifecycle()
                    val parentNameState = model.parentName.collectAsStateWithLifecycle()
                    val parentEmailState = model.parentEmail.collectAsStateWithLifecycle()
                    val purposesState = model.purposes.collectAsStateWithLifecycle()
                    val acceptNoticeState = model.acceptNotice.collectAsStateWithLifecycle()
                    val schoolNameState = model.schoolName.collectAsStateWithLifecycle()
                    val gradeState = model.grade.collectAsStateWithLifecycle()
                    val dialState = model.dial.collectAsStateWithLifecycle()
                    val phoneState = model.phone.collectAsStateWithLifecycle()

                    // Age is recomputed whenever the date of birth changes; it decides
                    // which section 02 is shown.
                    val dob = dobState.value
                    // The key is dob, but the value comes from model.age(). If age ever depended
                    // on other state, it would not recompute until the date of birth changed.
                    val age = remember(dob) { model.age() }

                    Text(
                        text = "Join TechWave Academy",
                        style = MaterialTheme.typography.headlineMedium,
                        modifier = Modifier.semantics { heading() },
                    )
                    Text(
                        text = "Sign up on your own. We'll email you a code to check your address.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    CwButton(
                        text = "DPDP Act, 2023 · parental consent for under-18s",
                        style = CwButtonStyle.Ghost,
                        leadingIcon = CwIcons.Shield,
                        height = 48.dp,
                        onClick = { controller.navigate(Routes.web("/dpdp/", "Your data & the DPDP Act")) },
                    )

                    // 01 — the student.
                    FormSection(step = 1, title = "About you") {
                        aboutYouFields(model, nameState, emailState, dobState, this)
                    }

                    // 02 — under-18 shows the parent; 18+ shows what they permit (no parent).
                    var nextStep = 2
                    // When age is null, neither section 02 is shown and the optional section takes
                    // step 2. For a 15-year-old the parent section is step 2 and the optional
                    // section is step 3.
                    if (age != null && age < 18) {
                        FormSection(step = nextStep, title = "Your parent or guardian") {
                            parentFields(model, parentNameState, parentEmailState, this)
                        }
                        nextStep++
                    } else if (age != null) {
                        FormSection(step = nextStep, title = "What you allow us to do") {
                            permissionFields(model, acceptNoticeState, purposesState, controller, this)
                        }
                        nextStep++
                    }

                    // optional — encouraged, not mandatory.
                    FormSection(step = nextStep, title = "A bit more (optional)") {
                        optionalFields(model, schoolNameState, gradeState, dialState, manager, phoneState, this)
                    }

                    Feedback(feedbackState.value, detail = null)
                    // The same sending flag drives both the label and the spinner. Clearing focus
                    // first closes the keyboard before the request starts.
                    GradientButton(
                        text = if (sendingState.value) "Sending…" else "Send verification code",
                        loading = sendingState.value,
                        leadingIcon = CwIcons.Send,
                        onClick = { manager.clearFocus(); model.sendCode() },
                    )
                    Text(
                        text = "Operated by Sampleco Learning Inc. " +
                            "We never show ads to children, never track them and never sell data.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    CwButton(
                        text = "Already have an account? Sign in",
                        style = CwButtonStyle.Ghost,
                        height = 48.dp,
                        onClick = { controller.popBackStack() },
                    )
                }
                SignupStep.Otp -> {
                    val emailState = model.email.collectAsStateWithLifecycle()
                    val codeState = model.code.collectAsStateWithLifecycle()
                    val minorAtOtpState = model.minorAtOtp.collectAsStateWithLifecycle()
                    val passwordState = model.password.collectAsStateWithLifecycle()

                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Box(contentAlignment = Alignment.BottomEnd) {
                            Mascot(size = 112.dp, mood = MascotMood.Happy)
                            IconBlob(
                                icon = CwIcons.Mail,
                                tone = CwTheme.palette.learn,
                                size = 42.dp,
                                badge = true,
                            )
                        }
                    }
                    Text(
                        text = "Check your email",
                        style = MaterialTheme.typography.headlineMedium,
                        modifier = Modifier.semantics { heading() },
                    )
                    // This only normalises the address for display; the stored email is left as
                    // the user typed it.
                    val emailLower = emailState.value.trim().lowercase()
                    Text(
                        text = "We emailed a 6-digit code to $emailLower",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    CwTextField(
                        value = codeState.value,
                        label = "Verification code",
                        placeholder = "6-digit code",
                        keyboardType = KeyboardType.NumberPassword,
                        onValueChange = model::onCodeChange,
                        maxLength = 6,
                        imeAction = if (minorAtOtpState.value) ImeAction.Done else ImeAction.Next,
                        onImeAction = if (minorAtOtpState.value) { { manager.clearFocus(); model.verify() } } else null,
                    )
                    // Only adults choose a password on this screen.
                    if (!minorAtOtpState.value) {
                        CwTextField(
                            value = passwordState.value,
                            label = "Choose a password",
                            supportingText = "At least 8 characters. We never email passwords. Keep it somewhere safe.",
                            keyboardType = KeyboardType.Password,
                            onValueChange = model::onPasswordChange,
                            password = true,
                            imeAction = ImeAction.Done,
                            onImeAction = { manager.clearFocus(); model.verify() },
                        )
                    }
                    // Only the OTP step passes a detail line; the form step always passes null.
                    Feedback(feedbackState.value, detail = detailState.value)
                    GradientButton(
                        text = if (sendingState.value) "Verifying…" else "Verify & create my account",
                        loading = sendingState.value,
                        leadingIcon = CwIcons.Check,
                        onClick = { manager.clearFocus(); model.verify() },
                    )
                    // Disabled while a send or verify is in flight so a resend cannot overlap a
                    // request that is still running.
                    CwButton(
                        text = "Didn't get it? Send again",
                        style = CwButtonStyle.Ghost,
                        leadingIcon = CwIcons.Refresh,
                        enabled = !sendingState.value,
                        height = 48.dp,
                        onClick = { model.sendCode(resend = true) },
                    )
                    // Returns to the form step inside this screen rather than popping navigation.
                    // Fields are read from the view model, so their values are kept.
                    CwButton("← Back", style = CwButtonStyle.Ghost, height = 48.dp, onClick = model::backToForm)
                }
                SignupStep.Success -> {
                    Spacer(Modifier.height(24.dp))
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Mascot(size = 160.dp, mood = MascotMood.Celebrate)
                    }
                    Text(
                        text = "🎉 You're all set!",
                        style = MaterialTheme.typography.headlineLarge,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { heading() },
                    )
                    Text(
                        text = "Your account is ready and you're signed in. " +
                            "Sign in later with your email and the password you chose.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Spacer(Modifier.height(8.dp))
                    // popUpTo(0) with inclusive removes every entry from the back stack, so Back
                    // from home cannot return to the signup screens.
                    GradientButton(
                        text = "Start learning →",
                        leadingIcon = CwIcons.Rocket,
                        height = 64.dp,
                        onClick = { controller.navigate("home") { popUpTo(0) { inclusive = true } } },
                    )
                }
            }
        }
        // Drawn after the Column inside the Box, so the confetti paints over the scrolling content
        // rather than scrolling with it.
        ConfettiBurst(confettiState.intValue)
    }
}
