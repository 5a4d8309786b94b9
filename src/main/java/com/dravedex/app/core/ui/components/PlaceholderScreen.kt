package com.dravedex.app.core.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

/**
 * Generic scaffold-style placeholder screen.
 * Uses [CwTopBar] + [EmptyState]; the back action is shown only when [showBack] is set.
 */
@Composable
fun PlaceholderScreen(
    nav: NavController,
    title: String,
    subtitle: String? = "Coming soon",
    showBack: Boolean = false,
) {
    // The content padding from the Scaffold keeps EmptyState clear of the top bar.
    Scaffold(
        topBar = {
            CwTopBar(
                title = title,
                onBack = if (showBack) ({ nav.popBackStack() }) else null,
            )
        },
        content = { pad ->
            EmptyState(
                title = title,
                modifier = Modifier.padding(pad),
                subtitle = subtitle,
            )
        },
    )
}
