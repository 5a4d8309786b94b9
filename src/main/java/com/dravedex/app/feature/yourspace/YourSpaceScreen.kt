/*
 * Entry page for YourSpace, which picks its content by the session's role. Students get
 * StudentAreas under the "YourSpace" title. Every other case, including no signed-in user, gets
 * StaffAreas under the staff-console title, with a principal flag. AreaRow is the shared clickable
 * card for one area, and PAGE is the internal path constant kept in this package.
 */
package com.dravedex.app.feature.yourspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.net.models.Role
import com.dravedex.app.core.ui.components.CwCard
import com.dravedex.app.core.ui.components.CwTopBar
import com.dravedex.app.core.ui.components.EmojiBlob
import com.dravedex.app.core.ui.theme.CwTheme

/** The site's YourSpace page; students' areas are its hashes, staff areas its tabs. */
internal const val PAGE = "/yourspace/"

/** YourSpace: a student's private check-ins, or the staff console for teachers and principals. */
@Composable
fun YourSpaceScreen(nav: NavController) {
    // Collecting me as state recomposes the page whenever the session changes, for example when
    // the user becomes null.
    val me by AppContainer.session.me.collectAsStateWithLifecycle()
    val user = me?.user
    // isStudent must be exactly true, so a null user counts as not a student.
    val student = user?.isStudent == true
    // The top bar's back action always pops the back stack, whatever the role.
    Scaffold(topBar = { CwTopBar(if (student) "YourSpace" else "YourSpace staff console", { nav.popBackStack() }) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // principal is true only for Role.PRINCIPAL. Teachers and a missing user both pass
            // false.
            if (student) StudentAreas(nav) else StaffAreas(nav, principal = user?.role == Role.PRINCIPAL)
        }
    }
}

/** One area: its emoji, title and caption; opens its page. */
@Composable
internal fun AreaRow(emoji: String, title: String, caption: String, onClick: () -> Unit) {
    // The whole card takes the click, with 14dp of padding around its content.
    CwCard(onClick = onClick, contentPadding = PaddingValues(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Every area uses the palette's yourspace accent at 44dp, whatever the area.
            EmojiBlob(emoji, CwTheme.palette.yourspace, 44.dp)
            Spacer(Modifier.width(12.dp))
            // The title sits above a smaller caption drawn in the muted onSurfaceVariant colour.
            Column {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
