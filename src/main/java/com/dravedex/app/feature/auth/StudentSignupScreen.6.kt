package com.dravedex.app.feature.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood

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
    // Any step other than 0, negative ones included, shows the register question. Only positive
    // steps get a Back button.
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
        // A registered school means logging in with teacher-issued credentials, so this leaves
        // self-registration. It takes the same exit as "Not now".
        GradientButton(
            text = "Yes, my school is registered",
            onClick = onAlternate,
            height = 64.dp,
            leadingIcon = CwIcons.School,
        )
        // Declining moves to step 1, the register question.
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
        // Always requests step 2, whatever the current step, so the caller decides what step 2
        // shows.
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
    if (step > 0) {
        // Step 1 goes back to 0; step 2 goes back to 1.
        CwButton(
            text = "← Back",
            onClick = { onChoice(step - 1) },
            style = CwButtonStyle.Ghost,
            height = 48.dp,
        )
    }
}
