package com.dravedex.app.feature.yourspace

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes

/**
 * Private to this file, so it cannot be shared with StaffArea or other screens.
 */
private data class Area(val emoji: String, val title: String, val caption: String, val hash: String)

private val AREAS = listOf(
    Area("🌤️", "How are you feeling?", "A private check-in, only for you", "feelings"),
)

/** The student's areas, each opening the site's YourSpace page at its hash. */
@Composable
internal fun StudentAreas(nav: NavController) {
    AREAS.forEach { a -> AreaRow(a.emoji, a.title, a.caption) { nav.navigate(Routes.web("$PAGE#${a.hash}", a.title)) } }
}
