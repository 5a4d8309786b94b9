/*
 * Shows a school's overview to staff as a Compose screen driven by LmsOverviewViewModel: its state
 * flow picks between loading, error and ready content, and a separate refreshing flow drives the
 * pull-to-refresh spinner. The screen calls vm.load() on every resume and from the error retry,
 * and calls vm.load(true) from a pull gesture. In the ready branch it stacks the school name,
 * three count tiles, a wellbeing entry row, the join code with a copy button and an optional
 * billing card. Each block gets an enterStagger index, so they animate in one after another. User
 * actions go back into the view model, the NavController or the clipboard.
 */
package com.dravedex.app.feature.lms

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.IconBlob
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.components.SectionCard
import com.dravedex.app.core.ui.components.StatTile
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.premium.ExploreRow
import com.dravedex.app.core.ui.theme.CwTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LmsOverviewScreen(nav: NavController) {
    // viewModel() ties the instance to the current ViewModelStoreOwner, so it and its flows
    // outlive recomposition and configuration changes while this destination stays on the back
    // stack.
    val vm: LmsOverviewViewModel = viewModel()
    // collectAsStateWithLifecycle stops collecting below STARTED, so updates made while the app is
    // in the background show up on return.
    val state by vm.state.collectAsStateWithLifecycle()
    val refreshing by vm.refreshing.collectAsStateWithLifecycle()
    val clipboard = LocalClipboardManager.current

    // Fires on every ON_RESUME, including the first display and each return from the yourspace
    // route, so the data is fetched again each time the screen comes back into view.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.load() }

    Scaffold(topBar = { TopAppBar(title = { Text("School") }) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OfflineBanner()
            // Binding the value to s lets the is-checks smart-cast, which a delegated property
            // like state cannot do directly.
            when (val s = state) {
                // Loading is matched as a single object, while Error and Ready are type checks
                // because they carry a message or data.
                Load.Loading -> LoadingState()
                is Load.Error -> ErrorState(s.message, { vm.load() })
                is Load.Ready -> PullToRefreshBox(
                    isRefreshing = refreshing, onRefresh = { vm.load(true) }, modifier = Modifier.fillMaxSize(),
                ) {
                    // o and the later billing value both come from the same Ready payload, so they
                    // always describe the same load.
                    val o = s.data.overview
                    val palette = CwTheme.palette
                    Column(
                        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // A blank name hides the whole header row, icon included, rather than
                        // showing an empty title.
                        if (o.name.isNotBlank()) {
                            Row(Modifier.enterStagger(0), verticalAlignment = Alignment.CenterVertically) {
                                IconBlob(CwIcons.School, palette.learn, size = 48.dp, filled = true)
                                Spacer(Modifier.width(12.dp))
                                Text(o.name, style = MaterialTheme.typography.titleLarge)
                            }
                        }
                        // IntrinsicSize.Min, combined with fillMaxHeight on each tile, makes all
                        // three tiles as tall as the tallest one, so a wrapped label does not
                        // leave them uneven; weight(1f) gives each a third of the width after the
                        // 10dp gaps.
                        Row(
                            Modifier.fillMaxWidth().height(IntrinsicSize.Min).enterStagger(1),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            StatTile(CwIcons.Groups, o.classes, "Classes", palette.learn, modifier = Modifier.weight(1f).fillMaxHeight())
                            StatTile(CwIcons.Person, o.students, "Students", palette.coderland, modifier = Modifier.weight(1f).fillMaxHeight())
                            StatTile(CwIcons.School, o.teachers, "Teachers", palette.ai, modifier = Modifier.weight(1f).fillMaxHeight())
                        }
                        // Uses the same stagger index 2 as the school code card below, so the two
                        // animate in together.
                        ExploreRow(
                            CwIcons.Heart, palette.yourspace,
                            "YourSpace · wellbeing", "Safety alerts, class trends, safeguarding setup",
                            Modifier.enterStagger(2), badge = "STAFF",
                        ) { nav.navigate("yourspace") }
                        SectionCard(Modifier.enterStagger(2), title = "School code") {
                            Text("Teachers and students use this to join.", color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium)
                            Row(
                                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(palette.learn.container)
                                    .padding(start = 18.dp, top = 8.dp, bottom = 8.dp, end = 8.dp),
                                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Only the display falls back to a dash; the copy action below
                                // puts o.code itself on the clipboard, not the placeholder.
                                Text(o.code.ifBlank { "-" }, color = palette.learn.onContainer,
                                    fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.headlineMedium)
                                CwButton("Copy", { clipboard.setText(AnnotatedString(o.code)) }, leadingIcon = CwIcons.Copy,
                                    style = CwButtonStyle.Secondary, height = 48.dp, fullWidth = false)
                            }
                        }
                        val billing = s.data.billing
                        // When billingSummary returns null, the billing card is left out entirely;
                        // otherwise the returned line becomes the card's main text.
                        LmsUtils.billingSummary(billing)?.let { line ->
                            SectionCard(Modifier.enterStagger(3), title = "Billing") {
                                Text(line, style = MaterialTheme.typography.bodyLarge)
                                Text("Billing is managed on schoolportal.example.", color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a number above a label inside a SectionCard, with the number bold in headlineSmall and the
 * label muted in bodySmall; the Int is printed with toString, so zero or negative values appear as
 * they are.
 */
@Composable
private fun Stat(value: Int, label: String, modifier: Modifier) =
    SectionCard(modifier = modifier) {
        Text(value.toString(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
