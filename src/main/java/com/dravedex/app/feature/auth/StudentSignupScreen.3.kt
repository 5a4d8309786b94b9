package com.dravedex.app.feature.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwTextField

/**
 * The model toggles by the purpose's key, not by the enum value itself.
 */
private fun onPurposeToggled(model: StudentSignupViewModel, purpose: SignupPurpose) { model.togglePurpose(purpose.key) }

// Flips the notice checkbox relative to its current state.
private fun onAcceptNoticeToggled(model: StudentSignupViewModel, acceptNoticeState: State<Boolean>) {
    model.setAcceptNotice(!acceptNoticeChecked(acceptNoticeState))
}

@Composable
private fun ColumnScope.StudentDetailsFields(
    model: StudentSignupViewModel, schoolNameState: State<String>, gradeState: State<String>,
    dialCodeState: State<String>, phoneState: State<String>, manager: FocusManager,
) {
    // ---- School name: free text ----
    CwTextField(
        value = schoolNameValue(schoolNameState),
        onValueChange = model::setSchoolName,
        label = "Your school's name (optional)",
        placeholder = "e.g. Sunrise Public School",
        capitalization = KeyboardCapitalization.Words,
        maxLength = 160,
    )
    Picker("Grade (optional)", GRADE_CHOICES, gradeValue(gradeState), model::setGrade)
    // ---- Country dial code + mobile (optional for students) ----
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
        Box(Modifier.width(112.dp)) {
            // Both the stored value and the shown label come from each pair's second element; for
            // a second element of "91" the value is "91" and the label is "+91".
            Picker("Code", DIAL_CODES.map { it.second to "+${it.second}" },
                dialCodeValue(dialCodeState), model::setDialCode)
        }
        // The phone field takes whatever row width is left after the fixed 112dp code picker and
        // the 8dp gap.
        Box(Modifier.weight(1f)) {
            CwTextField(
                value = phoneValue(phoneState), onValueChange = model::setPhone,
                label = "Mobile (optional)", placeholder = "10-digit number", keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done, onImeAction = { manager.clearFocus(); model.sendCode() }, maxLength = 24,
            )
        }
    }
}
