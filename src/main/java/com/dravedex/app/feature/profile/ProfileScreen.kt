/*
 * Builds the profile page from three sources: ProfileViewModel's ui state (error, progress, battle
 * stats), the session's me flow, and the programs saved on the device. The saved programs are read
 * once through BuildViewModel.savedOnDevice. The header, avatar and name come from me, and the
 * three stat boxes appear only when the user is a student. The saved-programs section lists each
 * program with its save date and falls back to a single card when there are none. The page ends
 * with a Settings row that navigates to the "settings" route.
 */
package com.dravedex.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.ui.components.ActionRow
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.premium.Avatar
import com.dravedex.app.core.ui.premium.PageHeader
import com.dravedex.app.core.ui.premium.SectionLabel
import com.dravedex.app.core.ui.premium.StatBox
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpButton
import com.dravedex.app.feature.home.formatDate
import com.dravedex.app.feature.lab.BuildViewModel
import java.time.Instant

/** "me": who you are, your progress and battle stats, the programs saved in the Python Lab, and Settings. */
@Composable
fun ProfileScreen(nav: NavController) {
    val vm: ProfileViewModel = viewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val me by AppContainer.session.me.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // With no key, remember reads the device list only once, when the screen enters composition. A
    // program saved while this screen stays composed won't appear until the screen is left and
    // composed again.
    val saved = remember { BuildViewModel.savedOnDevice(context) }
    val c = CwTheme.palette
    val user = me?.user
    // As on Home: independent accounts show the academy instead of a school.
    val place = if (me?.billing?.independent == true) "Dravedex Academy" else me?.school?.name
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // listOfNotNull drops any missing part. Role "student" with school "X" gives "Student ·
        // X", and neither gives "".
        PageHeader("My profile", subtitle = listOfNotNull(user?.role?.replaceFirstChar { it.uppercase() }, place).joinToString(" · "),
            onBack = if (nav.previousBackStackEntry != null) { { nav.popBackStack() } } else null,
            trailing = { HelpButton("Page: My profile") })
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(user?.name, 56.dp)
                Spacer(Modifier.width(12.dp))
                // "Coder" stands in when the session has no user name.
                Text(user?.name ?: "Coder", style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.secondary)
            }
            // An error shows as a notice above the content. The rest of the page still renders
            // under it.
            ui.error?.let { NoticeCard(it, tone = c.danger) }
            if (user?.isStudent == true) {
                val progress = ui.progress
                val battles = ui.battles
                // IntrinsicSize.Min height, together with fillMaxHeight on each box, stretches all
                // three boxes to the height of the tallest one.
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    StatBox(progress.doneCount("lesson").toString(), "Lessons", CwIcons.Learn, c.learn, Modifier.weight(1f).fillMaxHeight(), sub = "CodeShaala")
                    StatBox(progress.doneCount("coderland").toString(), "Chapters", CwIcons.Maths, c.coderland, Modifier.weight(1f).fillMaxHeight(), sub = "CoderLand")
                    // A missing battles record shows 0 points and "0 solved".
                    StatBox((battles?.points ?: 0).toString(), "Points", CwIcons.Trophy, c.battles, Modifier.weight(1f).fillMaxHeight(), sub = "${battles?.solved ?: 0} solved")
                }
            }
            SectionLabel("My programs", trailing = "${saved.size} saved")
            if (saved.isEmpty()) CwCard(content = noSavedProgramsContent)
            else saved.forEach { p ->
                CwCard {
                    Text(p.name, style = MaterialTheme.typography.titleSmall)
                    // savedAt is in epoch milliseconds. It is turned into an ISO-8601 string for
                    // formatDate, and the "Saved" line is left out when formatDate returns null.
                    formatDate(Instant.ofEpochMilli(p.savedAt).toString())?.let {
                        Text("Saved $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // The Settings row navigates by the plain route string "settings".
            CwCard { ActionRow("Settings", { nav.navigate("settings") }, leadingContent = CwIcons.Settings, accent = c.neutral) }
        }
    }
}
