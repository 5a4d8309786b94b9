package com.dravedex.app.feature.auth

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwTopBar

/**
 * Student sign-up screen: a top bar with step-aware back handling and the body
 * driven by the view model's current [SignupStep].
 */
@Composable
fun StudentSignupScreen(controller: NavController) {
    val model: StudentSignupViewModel = viewModel(
        factory = viewModelFactory {
            // createSavedStateHandle gives the view model state that outlives process recreation.
            initializer { StudentSignupViewModel(createSavedStateHandle()) }
        },
    )
    val step by model.step.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    val error by model.error.collectAsStateWithLifecycle()
    val info by model.info.collectAsStateWithLifecycle()
    val pendingParent by model.pendingParent.collectAsStateWithLifecycle()
    val focusMgr = LocalFocusManager.current

    // When a parent's consent is pending, route to the parent-pending screen.
    // The signal is consumed before navigating.
    LaunchedEffect(pendingParent) {
        // A null value means no parent consent is pending, so the effect does nothing; otherwise
        // it supplies the parent's (masked) email and whether e-mailing them failed.
        val (parentEmail, emailFailed) = pendingParent ?: return@LaunchedEffect
        // Clearing it first means a restart of this effect while the value is still set can't
        // navigate a second time.
        model.consumePendingParent()
        // The route always carries the address trimmed and lower-cased, however it was typed.
        val email = model.email.value.trim().lowercase()
        controller.navigate(Routes.parentPending(email, parentEmail, emailFailed)) {
            // Swap the signup screen out of the back stack — the student can't go
            // back into the form once their account exists.
            popUpTo("signup/student") { inclusive = true }
        }
    }

    // Which sub-step of the Form step we're on. Survives configuration changes.
    // The OTP step is its own full screen.
    var formStep by rememberSaveable { mutableIntStateOf(0) }

    // Back: inside the form step go back one sub-step; inside the OTP
    // step go back to the form; otherwise pop the screen.
    val onBack: () -> Unit = {
        when {
            // Form sub-step 0 matches none of these branches and falls through to popping the
            // screen.
            step == SignupStep.Form && formStep == 1 -> formStep = 0
            step == SignupStep.Form && formStep == 2 -> formStep = 1
            step == SignupStep.Otp -> model.backToForm()
            else -> controller.popBackStack()
        }
    }

    // Counts each entry into the Success step.
    var celebrate by remember { mutableIntStateOf(0) }
    // Keyed on step, so this runs once per step change; staying on Success does not increment it
    // again.
    LaunchedEffect(step) {
        if (step == SignupStep.Success) celebrate += 1
    }

    Scaffold(
        topBar = {
            CwTopBar(
                title = "Sign up",
                // No back arrow once the account is created — there's nothing to go back to.
                onBack = if (step == SignupStep.Success) null else onBack,
            )
        },
    ) { pad ->
        StudentSignupContent(
            formStep = formStep,
            onFormStepChange = { formStep = it },
            controller = controller,
            model = model,
            focusManager = focusMgr,
            step = step,
            error = error,
            busy = busy,
            info = info,
            celebrate = celebrate,
            padding = pad,
        )
    }
}
