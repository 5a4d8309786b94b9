/*
 * Builds the Learn tab from two view models: LearnViewModel supplies the grade band, the CoderLand
 * chapters and myGrade, and a separately keyed HomeViewModel supplies per-item progress. A saved
 * selected grade drives the whole body. GradePicker changes it, and LearnScreen then recomputes
 * the band, the chapter list and the done counts for it on every recomposition. Those numbers are
 * passed as plain values into CourseHero and the TrackCards. Loading and error states replace the
 * body when they apply. Each card navigates on tap; only the hero and CoderLand build their routes
 * from the selected grade.
 */
package com.dravedex.app.feature.learn

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwIcon
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.ErrorState
import com.dravedex.app.core.ui.components.LoadingState
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.premium.IconTile
import com.dravedex.app.core.ui.premium.MeButton
import com.dravedex.app.core.ui.premium.PCard
import com.dravedex.app.core.ui.premium.PageHeader
import com.dravedex.app.core.ui.premium.SectionTitle
import com.dravedex.app.core.ui.premium.SmallPill
import com.dravedex.app.core.ui.premium.ThinProgress
import com.dravedex.app.core.ui.theme.CwAccent
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpButton
import com.dravedex.app.feature.home.HomeViewModel
import com.dravedex.app.feature.home.trackName

/**
 * Learn — Grade picker at top, then current-grade course hero,
 * then one card per further track: CoderLand, CodeShaala AI,
 * CodeShaala SI, CodeBattles (5+). The hero and CoderLand open the currently selected grade.
 */
@Composable
fun LearnScreen(nav: NavController) {
    val vm: LearnViewModel = viewModel()
    val s by vm.state.collectAsStateWithLifecycle()
    // The key gives this HomeViewModel its own instance, separate from any unkeyed one in the same
    // owner. Only its progress and loadedOnce are read here.
    val home: HomeViewModel = viewModel(key = "learn-progress")
    val hs by home.state.collectAsStateWithLifecycle()
    // Refreshes progress on every ON_RESUME, but only after loadedOnce is true. The done counts
    // below are then recomputed when the screen returns to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (hs.loadedOnce) home.refresh() }
    // Selected grade, defaulting to My Grade (or 6).
    var selected by rememberSaveable { mutableIntStateOf(s.myGrade ?: 6) }
    // selected is initialised only on first composition and is restored after recreation. A
    // myGrade that arrives later in s does not move it, so the picker can start on 6 even when the
    // user has a grade saved.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        PageHeader("Learn", subtitle = "From first print() to real projects",
            trailing = { HelpButton("Page: Learn"); MeButton(nav) })
        OfflineBanner()

        when {
            // The spinner shows only while loading with neither learn nor coderland present. Once
            // either one is held, the content stays visible during later reloads.
            s.loading && s.learn == null && s.coderland == null -> LoadingState(message = "Loading your courses…")
            // This branch is checked after loading, and any error replaces the content even when
            // data is already held. The retry button calls load(true).
            s.error != null                                             -> ErrorState(s.error!!, { vm.load(true) })
            else -> {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    GradePicker(selected, s.myGrade) { g ->
                        selected = g
                        // Any exception from MyGrade.set is swallowed, so the local selection has
                        // already changed and the screen keeps working whether or not the save
                        // succeeds.
                        runCatching { MyGrade.set(g) } // best-effort save of the picked grade
                    }
                    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                        // Track summaries scoped to the picked grade.
                        val band = s.learn?.band(selected)
                        // A null coderland gives an empty list, so chaptersDone is 0 and
                        // chapterShare falls to 0f instead of dividing by zero.
                        val chapters = s.coderland?.chapters(selected).orEmpty()
                        // Done counts for lessons and chapters.
                        val progress = hs.progress
                        // Counts the band's weeks whose lesson status for this grade is Done. For
                        // example, 10 Done weeks out of 34 gives 10. A null band gives 0.
                        val lessonsDone = band?.weeks?.count { progress.lessonStatus(selected, it.w) == ItemStatus.Done } ?: 0
                        // Chapters are matched by slug within the selected grade, so the same slug
                        // in another grade is counted separately.
                        val chaptersDone = chapters.count { progress.chapterStatus(selected, it.slug) == ItemStatus.Done }
                        // CoderLand bar: share of chapters done.
                        val chapterShare = if (chapters.isNotEmpty()) chaptersDone.toFloat() / chapters.size else 0f

                        // Hero — CodeShaala journey for this grade.
                        val title = band?.title?.let { if (it.startsWith("Grade")) it else "Grade $selected · $it" } ?: "Grade $selected · Python Learning Journey"
                        // A band title that already starts with "Grade" is kept as is; otherwise
                        // it is prefixed, e.g. "Python Basics" becomes "Grade 6 · Python Basics".
                        // With no band, both the subtitle and total fall back to 34 lessons.
                        val sub = "${band?.weeks?.size ?: 34} weekly lessons"
                        // The hero opens the lesson list for the selected grade. Its done/total
                        // drive the percentage and the Start/Continue label inside CourseHero.
                        CourseHero(
                            brand = "CodeShaala",
                            title = title,
                            subtitle = sub,
                            done = lessonsDone, total = band?.weeks?.size ?: 34,
                            modifier = Modifier.enterStagger(0),
                        ) { nav.navigate(Routes.learnGrade(selected)) }

                        // Other tracks.
                        SectionTitle("More for Grade $selected", modifier = Modifier.enterStagger(1))
                        // Each TrackCard takes its accent colour from this palette.
                        val p = CwTheme.palette
                        // progress is the chapter share, e.g. 3 of 12 chapters gives 0.25, shown
                        // as "25%" with a bar. At 0f the text still shows 0% but the bar is
                        // hidden.
                        TrackCard(
                            icon = CwIcons.Maths,
                            accent = p.coderland,
                            title = "CoderLand",
                            subtitle = "Interactive maths with Python",
                            meta = "${chapters.size} chapters",
                            progress = chapterShare,
                            modifier = Modifier.enterStagger(2),
                        ) { nav.navigate(Routes.coderlandGrade(selected)) }

                        // CodeShaala AI – Golden Hour track.
                        TrackCard(
                            icon = CwIcons.Sparkle,
                            accent = p.ai,
                            title = "CodeShaala AI \u2013 Golden Hour",
                            subtitle = "Weekly coding + AI activity",
                            meta = "Build with AI",
                            progress = null,
                            modifier = Modifier.enterStagger(3),
                        ) { nav.navigate("ai") }

                        // CodeShaala SI opens as a web route.
                        TrackCard(
                            icon = CwIcons.Chip,
                            accent = p.si,
                            title = "CodeShaala SI",
                            subtitle = "How intelligent systems work, hands-on",
                            meta = "Labs · Alignment Dojo",
                            progress = null,
                            modifier = Modifier.enterStagger(4),
                        ) { nav.navigate(Routes.web("/si/", "CodeShaala SI")) }

                        // CodeBattles is shown only for grades 5 and above. Picking grade 4 or
                        // below removes the card on the next recomposition.
                        if (selected >= 5) {
                            TrackCard(
                                icon = CwIcons.Trophy,
                                accent = p.battles,
                                title = "CodeBattles",
                                subtitle = "Practise problems, nightly contest",
                                meta = "Grades 5 to 12",
                                progress = null,
                                modifier = Modifier.enterStagger(5),
                            ) {
                                // launchSingleTop keeps a repeat tap from pushing a second
                                // "battles" entry when that destination is already on top of the
                                // back stack.
                                nav.navigate("battles") {
                                    launchSingleTop = true
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless picker: it draws the selected and myGrade values it is given and reports taps through
 * onSelect. The caller owns the selection state.
 */
@Composable
private fun GradePicker(selected: Int, myGrade: Int?, onSelect: (Int) -> Unit) {
    val cs = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Grade", style = MaterialTheme.typography.labelLarge, color = cs.secondary)
            Spacer(Modifier.width(8.dp))
            // Pill naming the track for this grade.
            trackName(selected)?.let { SmallPill(it, CwTheme.palette.learn) }
        }
        // Grades 1..12 in one horizontally scrollable row.
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            (1..12).forEach { g ->
                val isSelected = g == selected
                // A selected tile gets the accent gradient and no border. The user's own grade,
                // when not selected, gets a primary border at 0.6 alpha. Other tiles get the card
                // border. The plain surface colour is wrapped in a two-stop gradient so that both
                // branches pass a Brush.
                Box(
                    Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) CwColors.AccentGradient else Brush.linearGradient(listOf(cs.surface, cs.surface)))
                        .border(
                            width = if (isSelected) 0.dp else 1.dp,
                            color = if (g == myGrade && !isSelected) cs.primary.copy(alpha = 0.6f) else CwTheme.palette.cardBorder,
                            shape = RoundedCornerShape(12.dp),
                        )
                        .bouncyClickable(onClick = { onSelect(g) }, role = Role.Tab)
                        .semantics {
                            // For g = 6 with myGrade 6 this reads "Grade 6, my grade". The
                            // selected flag lets accessibility services announce which Tab-role
                            // tile is chosen.
                            contentDescription = "Grade $g" + if (g == myGrade) ", my grade" else ""
                            this.selected = isSelected
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("$g", style = MaterialTheme.typography.titleMedium,
                        color = if (isSelected) CwColors.Ink else cs.secondary)
                }
            }
        }
    }
}

@Composable
private fun CourseHero(brand: String, title: String, subtitle: String, done: Int, total: Int, modifier: Modifier, onClick: () -> Unit) {
    // The total > 0 guard keeps the fraction at 0f instead of NaN. For example, 10 of 34 gives
    // about 0.294, which is shown below as "29%" because toInt truncates.
    val frac = if (total > 0) done.toFloat() / total else 0f
    PCard(
        modifier.semantics(mergeDescendants = true) {
            // mergeDescendants makes the card one accessibility node with this summary in place of
            // its separate texts. The icons pass null descriptions.
            contentDescription = "$brand. $title. $done of $total lessons done"
        },
        onClick,
        PaddingValues(16.dp),
        background = CwColors.NavyGradient,
        radius = 18.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(13.dp)).background(CwColors.Gold.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) { CwIconView(CwIcons.Code, null, tint = CwColors.Gold, size = 24.dp) }
            Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(brand, style = MaterialTheme.typography.headlineSmall, color = Color.White)
                    Text(title, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.8f), maxLines = 2)
                }
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(subtitle, style = MaterialTheme.typography.labelMedium, color = Color.White.copy(alpha = 0.85f), modifier = Modifier.weight(1f))
            Text("${(frac * 100).toInt()}%", style = MaterialTheme.typography.titleMedium, color = Color.White)
        }
        Spacer(Modifier.height(8.dp))
        ThinProgress(frac, color = CwColors.Gold, height = 6.dp)
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier.clip(RoundedCornerShape(12.dp)).background(CwColors.Gold).padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The label depends only on done, so any completed lesson switches it from "Start
            // course" to "Continue".
            Text(if (done == 0) "Start course" else "Continue", style = MaterialTheme.typography.labelLarge, color = CwColors.Ink)
            CwIconView(CwIcons.ChevronRight, null, tint = CwColors.Ink, size = 20.dp)
        }
    }
}

@Composable
private fun TrackCard(
    icon: CwIcon,
    accent: CwAccent,
    title: String,
    subtitle: String,
    meta: String,
    progress: Float?,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The merged description repeats title, subtitle and meta, but not the percentage suffix built
    // below.
    PCard(modifier = modifier.semantics(mergeDescendants = true) {
        contentDescription = "$title. $subtitle. $meta"
    }, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconTile(icon = icon, accent = accent)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.secondary)
                Text(subtitle, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                // A null progress gives no suffix and no bar. For example, 0.25 appends "  ·  25%"
                // after meta.
                val suffix = progress?.let { "  ·  ${(it * 100).toInt()}%" } ?: ""
                Text(meta + suffix, style = MaterialTheme.typography.labelSmall, color = accent.onPage)
                // The bar is drawn only for a positive share, so 0f still shows "0%" in the text
                // but adds no empty bar.
                if (progress != null && progress > 0f) {
                    Spacer(Modifier.height(4.dp))
                    ThinProgress(progress, accent.main)
                }
            }
            Spacer(Modifier.width(8.dp))
            CwIconView(CwIcons.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, size = 26.dp)
        }
    }
}
