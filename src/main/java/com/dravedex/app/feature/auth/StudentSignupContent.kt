/*
 * Renders the body of the student self-signup screen for the current SignupStep: a two-question
 * gate, the details form, the emailed-code check and a success view. The caller owns both step and
 * formStep. This code turns the view model's flows into Compose state and sends every edit and
 * action (the setters, sendCode, verify, backToForm) back to the model, so it keeps no form state
 * of its own. In the form, the age from model.age() picks either a parent section or a permissions
 * section, and section numbers are counted so they stay consecutive. Private helpers build each
 * section, a date-of-birth picker that reports ISO dates, and notice cards for error and info
 * text.
 */
package com.dravedex.app.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CheckRow
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField
import com.dravedex.app.core.ui.components.ConfettiBurst
import com.dravedex.app.core.ui.components.FormSection
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.components.StepIndicator
import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.privacy.SimplePicker
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * Labels for every StepIndicator call below. The total of 3 passed with them must match this
 * list's size. Position 1 covers the gate, 2 the form and 3 the emailed code.
 */
private val SIGNUP_STEPS = listOf("Getting started", "Your details", "Check your email")

/** The scrolling signup body for one step: intro, the section cards and the feedback/CTA. */
@Composable
internal fun StudentSignupContent(
    formStep: Int,
    onFormStepChange: (Int) -> Unit,
    controller: NavController,
    model: StudentSignupViewModel,
    focusManager: FocusManager,
    step: SignupStep,
    error: String?,
    busy: Boolean,
    info: String?,
    celebrate: Int,
    padding: PaddingValues,
) {
    // The outer Box lets ConfettiBurst be drawn over the scrolling column instead of being laid
    // out inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentAlignment = Alignment.TopStart,
    ) {
        // imePadding comes before verticalScroll, so the scrolling viewport shrinks above the
        // keyboard and lower fields can still be scrolled into view.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Success, and any other step, shows no step indicator.
            when (step) {
                // The gate and the form share the first two indicator steps. While formStep is
                // below 2 the gate is still running and step 1 is lit; once the gate has moved
                // formStep to 2, the form lights step 2.
                SignupStep.Form -> if (formStep < 2) {
                    StepIndicator(1, 3, steps = SIGNUP_STEPS)
                } else {
                    StepIndicator(2, 3, steps = SIGNUP_STEPS)
                }
                SignupStep.Otp -> StepIndicator(3, 3, steps = SIGNUP_STEPS)
                else -> Unit
            }
            // While the gate runs, the lambda returns early, so none of the form's flows are
            // collected and no form content is composed. The confetti sits outside the Column and
            // is still drawn. For example, formStep 0 shows the first question, "No" sets it to 1,
            // and "Yes" there sets it to 2, which shows the form.
            if (step == SignupStep.Form && formStep < 2) {
                SignupGate(
                    step = formStep,
                    onChoice = onFormStepChange,
                    onAlternate = { controller.popBackStack() },
                )
                return@Column
            }
            when (step) {
                SignupStep.Form -> {
                    // These collectors live inside the Form branch, so they run only while the
                    // form is shown. The State objects are handed to the section helpers, and each
                    // value is read where its field is drawn.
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
                    // model.age() takes no argument, so the dob key is the only thing that
                    // triggers a recompute. When age is null, for example before a date is chosen,
                    // neither variant of section 02 is shown.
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
                    // Opens an in-app web page through Routes.web, using a site path and a page
                    // title; it pushes onto the back stack above signup.
                    CwButton(
                        text = "DPDP Act, 2023 · parental consent for under-18s",
                        style = CwButtonStyle.Ghost,
                        leadingIcon = CwIcons.Shield,
                        height = 48.dp,
                        onClick = { controller.navigate(Routes.web("/dpdp/", "Your data & the DPDP Act")) },
                    )

                    // 01 — the student.
                    FormSection(step = 1, title = "About you") {
                        aboutYouFields(model, nameState, emailState, dobState)
                    }

                    // 02 — under-18 shows the parent; 18+ shows what they permit (no parent).
                    var nextStep = 2
                    // Section numbers are worked out rather than fixed. An age of 15 gives the
                    // parent section number 2 and the optional section number 3. An age of 30
                    // gives permissions number 2 and optional number 3. A null age gives the
                    // optional section number 2.
                    if (age != null && age < 18) {
                        FormSection(step = nextStep, title = "Your parent or guardian") {
                            parentFields(model, parentNameState, parentEmailState)
                        }
                        nextStep++
                    } else if (age != null) {
                        FormSection(step = nextStep, title = "What you allow us to do") {
                            permissionFields(model, acceptNoticeState, purposesState, controller)
                        }
                        nextStep++
                    }

                    // optional — encouraged, not mandatory.
                    FormSection(step = nextStep, title = "A bit more (optional)") {
                        optionalFields(model, schoolNameState, gradeState, dialState, phoneState, focusManager)
                    }

                    // info is passed as null here, so only errors appear on the form; success
                    // messages appear only on the code step.
                    Feedback(error, info = null)
                    GradientButton(
                        text = if (busy) "Sending…" else "Send verification code",
                        loading = busy,
                        leadingIcon = CwIcons.Send,
                        onClick = { focusManager.clearFocus(); model.sendCode() },
                    )
                    Text(
                        text = "Operated by Sampleco Learning Inc. " +
                            "We never show ads to children, never track them and never sell data.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Sign-in is reached by popping this screen rather than navigating forward.
                    CwButton(
                        text = "Already have an account? Sign in",
                        style = CwButtonStyle.Ghost,
                        height = 48.dp,
                        onClick = { controller.popBackStack() },
                    )
                }
                SignupStep.Otp -> {
                    // The email is collected again because the Form branch's collectors are scoped
                    // to that branch and stop when it leaves composition.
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
                    // Trimming and lowercasing change only the displayed address; the value stored
                    // in the model is left as typed.
                    val emailLower = emailState.value.trim().lowercase()
                    Text(
                        text = "We emailed a 6-digit code to $emailLower",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // maxLength 6 matches the six-digit code. minorAtOtp decides whether this is
                    // the last field. For a minor, Done calls verify directly. For an adult, Next
                    // moves on to the password, and a null onImeAction leaves the key's default
                    // handling to CwTextField.
                    CwTextField(
                        value = codeState.value,
                        label = "Verification code",
                        placeholder = "6-digit code",
                        keyboardType = KeyboardType.NumberPassword,
                        onValueChange = model::setCode,
                        maxLength = 6,
                        imeAction = if (minorAtOtpState.value) ImeAction.Done else ImeAction.Next,
                        onImeAction = if (minorAtOtpState.value) { { focusManager.clearFocus(); model.verify() } } else null,
                    )
                    // Only adults choose a password on this screen.
                    if (!minorAtOtpState.value) {
                        // The password's Done key submits just as the main button does: it clears
                        // focus, then calls verify.
                        CwTextField(
                            value = passwordState.value,
                            label = "Choose a password",
                            supportingText = "At least 8 characters. We never email passwords. Keep it somewhere safe.",
                            keyboardType = KeyboardType.Password,
                            onValueChange = model::setPassword,
                            password = true,
                            imeAction = ImeAction.Done,
                            onImeAction = { focusManager.clearFocus(); model.verify() },
                        )
                    }
                    // Unlike the form, this step shows info as well, for example a message after a
                    // resend, and it can appear together with an error.
                    Feedback(error, info)
                    GradientButton(
                        text = if (busy) "Verifying…" else "Verify & create my account",
                        loading = busy,
                        leadingIcon = CwIcons.Check,
                        onClick = { focusManager.clearFocus(); model.verify() },
                    )
                    // Resend is disabled while busy, so a second send cannot start while a request
                    // is running; resend = true tells the model this is not the first send.
                    CwButton(
                        text = "Didn't get it? Send again",
                        style = CwButtonStyle.Ghost,
                        leadingIcon = CwIcons.Refresh,
                        enabled = !busy,
                        height = 48.dp,
                        onClick = { model.sendCode(resend = true) },
                    )
                    // backToForm returns to the form through the model. formStep is not touched,
                    // so it stays at 2 and the form appears again rather than the gate.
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
                    GradientButton(
                        text = "Start learning →",
                        leadingIcon = CwIcons.Rocket,
                        height = 64.dp,
                        onClick = { controller.navigate("home") { popUpTo(0) { inclusive = true } } },
                    )
                }
            }
        }
        // celebrate is passed straight to ConfettiBurst. It is placed after the Column in the Box,
        // so it draws on top of the content.
        ConfettiBurst(celebrate)
    }
}

/**
 * Section 01 fields, written as a ColumnScope extension so they lay out inside the FormSection's
 * column. Each field shows the model's value and writes through a model setter, so what is typed
 * shows up only once the flow emits.
 */
@Composable
private fun ColumnScope.aboutYouFields(
    model: StudentSignupViewModel,
    name: State<String>,
    email: State<String>,
    dateOfBirth: State<String>,
) {
    CwTextField(
        value = name.value,
        onValueChange = model::setName,
        label = "Your name",
        placeholder = "e.g. Aarav Sharma",
        capitalization = KeyboardCapitalization.Words,
        maxLength = 120,
    )
    CwTextField(
        value = email.value,
        onValueChange = model::setEmail,
        label = "Email",
        placeholder = "you@example.com",
        keyboardType = KeyboardType.Email,
        maxLength = 160,
        isError = email.value.isNotBlank() && !email.value.contains('@'),
        supportingText = if (email.value.isNotBlank() && !email.value.contains('@')) {
            "An email address has an @ in it."
        } else {
            null
        },
    )
    // The picker reports an ISO date to setDob. When dob changes, the remembered age is
    // recomputed, which can switch section 02.
    DobField(value = dateOfBirth.value, onDateSelected = model::setDob)
    Text(
        text = "We ask so we know whether a parent or guardian needs to approve your account (India's DPDP Act, 2023).",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Guardian fields, shown only when age is below 18. Like the other sections, they read from the
 * model's flows and write through its setters.
 */
@Composable
private fun ColumnScope.parentFields(
    model: StudentSignupViewModel,
    guardianName: State<String>,
    guardianEmail: State<String>,
) {
    Text(
        text = "You're under 18, so your parent or guardian must approve your account. " +
            "We'll email them a link — they'll read how we use your data, choose which " +
            "features to allow, and set your password. Until then the account can't be used.",
        style = MaterialTheme.typography.bodyMedium,
    )
    CwTextField(
        value = guardianName.value,
        onValueChange = model::setParentName,
        label = "Parent / guardian's name",
        placeholder = "e.g. Meena Sharma",
        capitalization = KeyboardCapitalization.Words,
        maxLength = 120,
    )
    CwTextField(
        value = guardianEmail.value,
        onValueChange = model::setParentEmail,
        label = "Parent / guardian's email",
        placeholder = "parent@example.com",
        keyboardType = KeyboardType.Email,
        maxLength = 160,
    )
}

/**
 * Permission choices, shown only when age is known and 18 or more. purpose.required changes only
 * the label text here; nothing in this function enforces required purposes.
 */
@Composable
private fun ColumnScope.permissionFields(
    model: StudentSignupViewModel,
    agreed: State<Boolean>,
    purposes: State<ArrayList<String>>,
    controller: NavController,
) {
    Text(
        text = "Tick what you agree to. Only the first one is needed for an account; " +
            "you can change the others any time in Privacy & data.",
        style = MaterialTheme.typography.bodyMedium,
    )
    // One row per entry in SIGNUP_PURPOSES. A row is checked when the purpose's key appears in the
    // model's purposes list, so the list holds keys, not purpose objects.
    SIGNUP_PURPOSES.forEach { purpose ->
        CheckRow(
            checked = purpose.key in purposes.value,
            onCheckedChange = { onPurposeToggled(model, purpose) },
            label = "${purpose.label} (${if (purpose.required) "required" else "optional"})",
            description = purpose.description,
        )
    }
    // The new value that CheckRow passes to onCheckedChange is ignored; the handler flips the
    // current model value instead.
    CheckRow(
        checked = agreed.value,
        onCheckedChange = { onAcceptNoticeToggled(model, agreed) },
        label = "I have read the Privacy Notice and agree to the Terms.",
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both links push a web page over signup. The form values stay in the view model while the
        // page is open.
        CwButton(
            text = "Privacy Notice",
            onClick = { controller.navigate(Routes.web("/privacy/", "Privacy Notice")) },
            style = CwButtonStyle.Tonal,
            leadingIcon = CwIcons.Document,
            height = 48.dp,
            fullWidth = false,
        )
        CwButton(
            text = "Terms",
            onClick = { controller.navigate(Routes.web("/terms/", "Terms")) },
            style = CwButtonStyle.Tonal,
            leadingIcon = CwIcons.Document,
            height = 48.dp,
            fullWidth = false,
        )
    }
}

/**
 * The model toggles by the purpose's key, not by the purpose itself.
 */
private fun onPurposeToggled(model: StudentSignupViewModel, purpose: SignupPurpose) { model.togglePurpose(purpose.key) }

// Flips the notice checkbox relative to its current state.
private fun onAcceptNoticeToggled(model: StudentSignupViewModel, acceptNoticeState: State<Boolean>) {
    // Reads the State when the tap happens, so the flip uses the latest emitted value rather than
    // the one captured when composed.
    model.setAcceptNotice(!acceptNoticeState.value)
}

/**
 * The optional section. It writes school, grade, dial code and phone through model setters, and
 * its last field can submit the form.
 */
@Composable
private fun ColumnScope.optionalFields(
    model: StudentSignupViewModel, schoolNameState: State<String>, gradeState: State<String>,
    dialCodeState: State<String>, phoneState: State<String>, manager: FocusManager,
) {
    // ---- School name: free text ----
    CwTextField(
        value = schoolNameState.value,
        onValueChange = model::setSchool,
        label = "Your school's name (optional)",
        placeholder = "e.g. Sunrise Public School",
        capitalization = KeyboardCapitalization.Words,
        maxLength = 160,
    )
    // Grade choices come from GRADE_CHOICES as (value, label) pairs, and no error text is shown.
    Picker(gradeState.value, GRADE_CHOICES, null, model::setGrade)
    // ---- Country dial code + mobile (optional for students) ----
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
        Box(Modifier.width(112.dp)) {
            // From each DIAL_CODES pair only the second element is used: it is both the stored
            // value and, with "+" added, the label. A pair whose second part is "91" stores "91"
            // and shows "+91".
            Picker(dialCodeState.value, DIAL_CODES.map { it.second to "+${it.second}" },
                null, model::setDial)
        }
        Box(Modifier.weight(1f)) {
            // Done on the phone field runs the same clear-focus-then-sendCode as the main button,
            // so the form can be submitted from its last field. maxLength 24 allows more than the
            // ten digits the placeholder suggests.
            CwTextField(
                value = phoneState.value, onValueChange = model::setPhone,
                label = "Mobile (optional)", placeholder = "10-digit number", keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done, onImeAction = { manager.clearFocus(); model.sendCode() }, maxLength = 24,
            )
        }
    }
}

// Date-of-birth field: a tappable row that opens a date picker dialog and reports the
// chosen date back as ISO text.
@Composable
private fun DobField(
    value: String,
    onDateSelected: (String) -> Unit,
) {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    val openPicker = rememberSaveable { mutableStateOf(false) }
    val colors = MaterialTheme.colorScheme

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = "Date of birth",
            style = MaterialTheme.typography.labelMedium,
            color = colors.onSurfaceVariant,
        )
        // The whole row is the tap target, so taps on the icon or the text also open the picker.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 56.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(colors.surface)
                .border(
                    width = 1.dp,
                    color = colors.outline.copy(alpha = 0.6f),
                    shape = MaterialTheme.shapes.medium,
                )
                .bouncyClickable(
                    onClickLabel = "Choose your date of birth",
                    onClick = { openPicker.value = true },
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CwIconView(
                icon = CwIcons.Cake,
                contentDescription = null,
                tint = colors.primary,
            )
            Spacer(Modifier.width(12.dp))
            // A chosen date is shown as its raw ISO text. A blank value shows the prompt in the
            // dimmer variant colour.
            val display = value.ifBlank { "Choose your date of birth" }
            val textColor = if (value.isBlank()) colors.onSurfaceVariant else colors.onSurface
            Text(
                text = display,
                style = MaterialTheme.typography.bodyLarge,
                color = textColor,
                modifier = Modifier.weight(1f),
            )
            CwIconView(
                icon = CwIcons.ExpandMore,
                contentDescription = null,
                tint = colors.onSurfaceVariant,
            )
        }
    }

    // The dialog is composed only while the flag is set, so the remembered values below are
    // created fresh each time it opens.
    if (openPicker.value) {
        // Only dates up to today (UTC) are selectable; dob must not be in the future.
        val todayMillis = remember {
            LocalDate.now()
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli()
        }
        // Parses the current ISO value to set the initial selection. A blank or malformed value
        // throws inside runCatching and becomes null, so the picker opens with no date selected.
        val parsedInitial = remember(value) {
            runCatching {
                LocalDate.parse(value)
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant()
                    .toEpochMilli()
            }.getOrNull()
        }
        // Years run from 1920 to the current year. Input mode opens with typed entry rather than
        // the calendar grid.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = parsedInitial,
            yearRange = 1920..LocalDate.now().year,
            initialDisplayMode = DisplayMode.Input,
            selectableDates = object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    utcTimeMillis <= todayMillis
            },
        )
        DatePickerDialog(
            onDismissRequest = { openPicker.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        state.selectedDateMillis?.let { millis ->
                            val date = Instant.ofEpochMilli(millis)
                                .atZone(ZoneOffset.UTC)
                                .toLocalDate()
                            // Converting back through UTC gives the same day that was picked, and
                            // LocalDate.toString yields yyyy-MM-dd, the format LocalDate.parse
                            // reads above. With no selection, nothing is reported and the dialog
                            // just closes.
                            onDateSelected(date.toString())
                        }
                        openPicker.value = false
                    },
                    modifier = Modifier.defaultMinSize(minHeight = 48.dp),
                ) { Text("Done") }
            },
            dismissButton = {
                TextButton(
                    onClick = { openPicker.value = false },
                    modifier = Modifier.defaultMinSize(minHeight = 48.dp),
                ) { Text("Cancel") }
            },
        ) {
            DatePicker(state = state)
        }
    }
}

// Shows an error notice and/or a success notice; screen readers announce the
// error assertively and the success message politely.
@Composable
private fun Feedback(error: String?, info: String?) {
    // Each notice gets its own live-region semantics without merging descendants, so either card
    // can be announced even when both are shown.
    val palette = CwTheme.palette
    if (error != null) NoticeCard(error,
        Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Assertive },
        palette.danger, CwIcons.Error)
    if (info != null) NoticeCard(info,
        Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite },
        palette.success, CwIcons.CheckCircle)
}

/**
 * A thin forwarder to SimplePicker, taking options as (value, label) pairs.
 */
@Composable
private fun Picker(value: String?, options: List<Pair<String, String>>, error: String?, onChange: (String) -> Unit) {
    SimplePicker(value, options, error, onChange)
}

/**
 * Step 0 asks whether the student's school is already registered; any later step asks whether
 * the student wants to register. [onAlternate] leads away from the self-registration path,
 * [onChoice] moves to another gate step.
 */
@Composable
private fun SignupGate(
    step: Int,
    onChoice: (Int) -> Unit,
    onAlternate: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Mascot(size = 128.dp, mood = MascotMood.Thinking)
    }
    // Only step 0 shows the first question; any other value, including 1, shows the second.
    if (step == 0) {
        Text(
            "Is your school already registered with TechWave Academy?",
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().semantics { heading() },
        )
        Text(
            "If it is, your teacher gives you a school code, username and PIN. Ask your teacher for them.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        GradientButton(
            text = "Yes, my school is registered",
            onClick = onAlternate,
            height = 64.dp,
            leadingIcon = CwIcons.School,
        )
        // Moves the gate to its second question.
        CwButton(
            text = "No",
            onClick = { onChoice(1) },
            style = CwButtonStyle.Secondary,
            height = 64.dp,
        )
    } else {
        Text(
            "Do you want to register with TechWave Academy?",
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().semantics { heading() },
        )
        GradientButton(
            text = "Yes",
            onClick = { onChoice(2) },
            height = 64.dp,
            leadingIcon = CwIcons.Rocket,
        )
        CwButton(
            text = "Not now",
            onClick = onAlternate,
            style = CwButtonStyle.Secondary,
            height = 64.dp,
        )
    }
    // Back steps the gate down by one, from 1 to 0. Step 0 has no Back button, so formStep never
    // goes below zero from here.
    if (step > 0) {
        CwButton(
            text = "← Back",
            onClick = { onChoice(step - 1) },
            style = CwButtonStyle.Ghost,
            height = 48.dp,
        )
    }
}
