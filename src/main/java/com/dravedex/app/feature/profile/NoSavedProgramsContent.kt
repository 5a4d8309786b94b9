package com.dravedex.app.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Card content shown on the profile while no programs have been saved.
internal val noSavedProgramsContent: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "No programs saved yet",
        color = MaterialTheme.colorScheme.secondary,
        style = MaterialTheme.typography.titleMedium,
    )
    Text(
        text = "In the Python Lab, tap the save icon to keep a program here.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
