/*
 * Lists the staff areas of YourSpace and draws each as a row. Tapping a row navigates with
 * Routes.web to PAGE, with the area's tab as a query parameter. Areas flagged principalOnly are
 * shown only when the caller passes principal as true.
 */
package com.dravedex.app.feature.yourspace

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes

// ── staff ──────────────────────────────────────────────────────────────────
private data class StaffArea(
    val emoji: String,
    val title: String,
    val caption: String,
    val tab: String,
    val principalOnly: Boolean = false,
)

private val STAFF_AREAS = listOf(
    StaffArea("🚨", "Safety alerts", "Check-ins that need a caring adult", "alerts", principalOnly = true),
    StaffArea("📊", "Class trends", "Anonymous wellbeing totals for your classes", "trends"),
    StaffArea("🛡️", "Safeguarding setup", "Who is told, and when", "setup", principalOnly = true),
)

/** The staff areas, each opening its tab of the site's YourSpace page; principal-only ones only for [principal]. */
@Composable
internal fun StaffAreas(nav: NavController, principal: Boolean) {
    /**
     * With principal false, only "Class trends" passes the filter. With principal true, all three
     * areas show, in list order.
     */
    STAFF_AREAS.filter { principal || !it.principalOnly }.forEach { a ->
        AreaRow(a.emoji, a.title, a.caption) { nav.navigate(Routes.web("$PAGE?tab=${a.tab}", a.title)) }
    }
}
