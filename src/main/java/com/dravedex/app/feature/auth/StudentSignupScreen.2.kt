package com.dravedex.app.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CheckRow
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwTextField

/**
 * Each field reads from a State and writes back through the model, so the fields hold no state of
 * their own.
 */
@Composable
private fun ColumnScope.PersonalDetailsFields(
    model: StudentSignupViewModel,
    name: State<String>,
    email: State<String>,
    dateOfBirth: State<String>,
) {
    CwTextField(
        value = name.value,
        onValueChange = model::updateName,
        label = "Your name",
        placeholder = "e.g. Aarav Sharma",
        capitalization = KeyboardCapitalization.Words,
        maxLength = 120,
    )
    CwTextField(
        value = email.value,
        onValueChange = model::updateEmail,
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
    DobField(value = dateOfBirth.value, onValueChange = model::updateDateOfBirth)
    Text(
        text = "We ask so we know whether a parent or guardian needs to approve your account (India's DPDP Act, 2023).",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun ColumnScope.GuardianFields(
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
        onValueChange = model::updateGuardianName,
        label = "Parent / guardian's name",
        placeholder = "e.g. Meena Sharma",
        capitalization = KeyboardCapitalization.Words,
        maxLength = 120,
    )
    CwTextField(
        value = guardianEmail.value,
        onValueChange = model::updateGuardianEmail,
        label = "Parent / guardian's email",
        placeholder = "parent@example.com",
        keyboardType = KeyboardType.Email,
        maxLength = 160,
    )
}

@Composable
private fun ColumnScope.ConsentFields(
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
    // Whether a box is ticked depends only on whether purpose.key is in the list. Toggling passes
    // the whole purpose to the model, which decides what changes in that list.
    SIGNUP_PURPOSES.forEach { purpose ->
        CheckRow(
            checked = purpose.key in purposes.value,
            onCheckedChange = { model.togglePurpose(purpose) },
            label = "${purpose.label} (${if (purpose.required) "required" else "optional"})",
            description = purpose.description,
        )
    }
    // The callback flips the current agreed value rather than using the value CheckRow passes in.
    CheckRow(
        checked = agreed.value,
        onCheckedChange = { model.setAgreed(!agreed.value) },
        label = "I have read the Privacy Notice and agree to the Terms.",
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both links open on the in-app web route, given a site path and a screen title.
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
