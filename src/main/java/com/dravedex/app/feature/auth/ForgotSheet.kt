package com.dravedex.app.feature.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** How to get back in: a PIN is reset by the teacher, a password through the site's reset page. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotSheet(emailTab: Boolean, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(24.dp)) {
            Text(if (emailTab) "Forgot your password?" else "Forgot your PIN?", style = MaterialTheme.typography.titleLarge)
            Text(
                if (emailTab) "Open the website's sign-in page and choose \"Forgot password\" to get a reset link by email."
                else "Ask your teacher: they can give you a new PIN from the class page.",
                Modifier.padding(top = 8.dp),
            )
            TextButton(onClick = onDismiss) { Text("OK") }
        }
    }
}
