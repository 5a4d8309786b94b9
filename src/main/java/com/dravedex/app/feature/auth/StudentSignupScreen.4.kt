package com.dravedex.app.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.motion.bouncyClickable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

// Date-of-birth field: a tappable row that opens a date picker dialog and reports the
// chosen date back as ISO text.
@Composable
private fun DobField(
    value: String,
    onDateSelected: (String) -> Unit,
) {
    // Saveable, so an open dialog stays open across configuration changes.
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
            // An empty value shows the prompt in the muted color instead of blank text.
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

    if (openPicker.value) {
        // Only dates up to today (UTC) are selectable; dob must not be in the future.
        val todayMillis = remember {
            // Today's date comes from the device's zone but is pinned to UTC midnight, the same
            // form the picker uses for its millis. Since this sits inside the if, it is recomputed
            // each time the dialog opens.
            LocalDate.now()
                .atStartOfDay(ZoneOffset.UTC)
                .toInstant()
                .toEpochMilli()
        }
        // Recomputed whenever value changes, so the dialog opens on the date already stored, e.g.
        // "2000-01-15" becomes 947894400000.
        val parsedInitial = remember(value) {
            // A blank or malformed value makes parse throw; that becomes null and the picker opens
            // with nothing preselected.
            runCatching {
                LocalDate.parse(value)
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant()
                    .toEpochMilli()
            }.getOrNull()
        }
        // The year range ends at the current year; together with selectableDates this keeps future
        // dates out.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = parsedInitial,
            yearRange = 1920..LocalDate.now().year,
            initialDisplayMode = DisplayMode.Input,
            selectableDates = object : SelectableDates {
                // The comparison is inclusive, so today itself stays selectable; only later days
                // are disabled.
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
                            // LocalDate.toString gives ISO yyyy-MM-dd, the same format
                            // LocalDate.parse reads back above, so the value round-trips.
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
