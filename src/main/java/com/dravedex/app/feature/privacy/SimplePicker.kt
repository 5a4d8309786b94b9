/*
 * A button with a drop-down menu for choosing one key from (key, label) options. The button shows
 * the label matching value, and picking a menu row closes the menu and passes that row's key to
 * onChange. The caller owns the value and must pass the new one back before the button text
 * changes.
 */
package com.dravedex.app.feature.privacy

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** A drop-down over (key, label) [options]; shows the label of [value] and reports the chosen key. */
@Composable
fun SimplePicker(value: String?, options: List<Pair<String, String>>, error: String?, onChange: (String) -> Unit) {
    // remember keeps the menu's open state across recompositions but not across a configuration
    // change.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) {
            // When no option has the key, the raw value is shown, so value "x" with options
            // [("a","A")] shows "x". A null value shows empty text.
            Text(options.firstOrNull { it.first == value }?.second ?: value.orEmpty())
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (key, label) ->
                DropdownMenuItem(text = { Text(label) }, onClick = { open = false; onChange(key) })
            }
        }
    }
    // The error text sits outside the Box, so it lays out after the button in the caller's
    // container.
    if (error != null) Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}
