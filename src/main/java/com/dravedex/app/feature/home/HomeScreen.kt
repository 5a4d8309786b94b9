/*
 * Renders the home dashboard: a header with avatar, greeting and a meta line, then a scrolling
 * column with a continue banner, an optional free-plan notice, three stat boxes, eight module
 * tiles, a live battle countdown strip and a short "Today" list. HomeScreen collects two flows,
 * the profile view model's ui state (progress and battles) and the session's current user, and
 * rebuilds every label from them on each recomposition. All taps navigate through the passed
 * NavController. The private helpers greeting, BattleStrip and TodayRow, and the public trackName,
 * build the smaller pieces; BattleStrip keeps its own one-second clock and leaves the time math to
 * BattleCountdown.
 */
package com.dravedex.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.dravedex.app.AppContainer
import com.dravedex.app.core.data.TrialGate
import com.dravedex.app.core.nav.Routes
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.OfflineBanner
import com.dravedex.app.core.ui.motion.bouncyClickable
import com.dravedex.app.core.ui.motion.enterStagger
import com.dravedex.app.core.ui.premium.Avatar
import com.dravedex.app.core.ui.premium.ModuleTile
import com.dravedex.app.core.ui.premium.NavyBanner
import com.dravedex.app.core.ui.premium.SectionLabel
import com.dravedex.app.core.ui.premium.StatBox
import com.dravedex.app.core.ui.premium.ThinProgress
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpButton
import com.dravedex.app.feature.learn.MyGrade
import com.dravedex.app.feature.learn.webPath
import com.dravedex.app.feature.profile.ProfileViewModel
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(nav: NavController) {
    // The key gives this screen its own ProfileViewModel entry in the store owner, separate from
    // instances obtained under other keys.
    val profileVm: ProfileViewModel = viewModel(key = "home")
    val uiState = profileVm.ui.collectAsStateWithLifecycle()
    // Saveable, so the flag outlives Home leaving composition while another screen is open.
    var resumed by rememberSaveable { mutableStateOf(false) }
    // The first ON_RESUME only sets the flag. Refresh therefore runs only on later resumes, such
    // as coming back to Home from another screen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { if (resumed) profileVm.refresh() else resumed = true }
    // Live identity/school from the session.
    val meState = AppContainer.session.me.collectAsStateWithLifecycle()
    val me = meState.value
    // Trimming and the blank check turn an empty or whitespace name into null, so the greeting
    // falls back to "Coder" and Avatar receives null.
    val name = me?.user?.name?.trim()?.takeIf(String::isNotBlank)
    // substringBefore returns the whole string when there is no space: "Asha Rao" gives "Asha" and
    // "Asha" stays "Asha".
    val first = name?.substringBefore(' ')
    // Independent accounts show no school name.
    val independent = me?.billing?.independent == true
    // A school name is dropped for independent accounts even when the session has one.
    val school = me?.school?.name?.takeIf { it.isNotBlank() && !independent }
    // Any exception from MyGrade.get() becomes null. The meta line then omits the grade, while
    // routes fall back to gradeNo.
    val grade = runCatching { MyGrade.get() }.getOrNull()

    val ui = uiState.value
    val progress = ui.progress
    val cont = progress.continueItem()
    val c = CwTheme.palette
    val cs = MaterialTheme.colorScheme
    // Grade 6 is used only for navigation and the Explore label when no grade is known; the header
    // still shows no grade.
    val gradeNo = grade ?: 6
    // Counts done items of every kind. The total feeds the Stars box and the banner's progress
    // bar.
    val doneNodes = progress.all.count { it.status == "done" }
    val battles = ui.battles
    val scroll = rememberScrollState()

    Column(modifier = Modifier.fillMaxSize().background(cs.background)) {
        // Row: avatar · greeting+meta · help
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().heightIn(min = 60.dp)
                .padding(start = 16.dp, end = 12.dp, top = 6.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circle clip bounds the avatar's press effect to the round shape.
            Box(
                modifier = Modifier.clip(CircleShape)
                    .bouncyClickable(onClickLabel = "Open my profile") { nav.navigate("me") { launchSingleTop = true } },
                contentAlignment = Alignment.TopStart,
            ) { Avatar(name, 40.dp) }
            Spacer(Modifier.width(10.dp))
            // Merging the greeting and meta into one heading node makes a screen reader read them
            // together as the header.
            Column(Modifier.weight(1f).semantics(mergeDescendants = true) { heading() }) {
                Text("${greeting()}, ${first ?: "Coder"} 👋",
                    style = MaterialTheme.typography.titleLarge, color = cs.secondary,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                // Build the meta from whatever parts are known and fall back to one stable caption.
                val meta = listOfNotNull(
                    grade?.let { "Grade $it" },
                    trackName(grade),
                    school ?: if (independent) "Dravedex Academy" else null,
                ).joinToString(" · ").ifBlank { "Pick your grade in Learn" }
                // For example, grade 7 with no school gives "Grade 7 · Coders". An independent
                // account gives "… · Dravedex Academy". With no grade, no track and no school, the
                // joined string is empty and the caption replaces it.
                Text(meta, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            }
            // HelpButton is handed a fixed page label for this screen.
            HelpButton(page = "Page: Home")
        }
        // Connectivity banner, mounted above the scroll column.
        OfflineBanner()

        // The padding is applied after verticalScroll, so it sits inside the scrolled content and
        // scrolls with it instead of staying fixed around the viewport.
        Column(
            Modifier.fillMaxSize().verticalScroll(scroll).padding(horizontal = 16.dp)
                .padding(top = 6.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Hero — main "where you left off" → resume it in the WebView
            NavyBanner(
                modifier = Modifier.enterStagger(0)
                    .semantics(mergeDescendants = true) {
                        // The banner is read as one node. When tapped, it opens the continue
                        // item's web path if it has one, and otherwise the Learn screen for
                        // gradeNo.
                        contentDescription = if (cont != null) "Continue where you left off: ${cont.title}" else "Start your learning journey"
                    },
                onClick = {
                    val path = cont?.webPath()
                    if (path != null) nav.navigate(Routes.web(path, cont!!.title)) else nav.navigate(Routes.learnGrade(gradeNo))
                },
                trailing = ComposableSingletonsHomeScreen.bannerRobot,
            ) {
                Text(
                    when {
                        // Any kind other than "lesson" is labelled as CoderLand.
                        cont != null -> "CONTINUE · " + if (cont.kind == "lesson") "CODESHAALA" else "CODERLAND"
                        else -> "YOUR JOURNEY STARTS HERE"
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = CwColors.Gold,
                )
                // With no continue item, the banner shows a fixed tagline in place of a title.
                Text(cont?.title ?: "Learn → Build → Battle",
                    style = MaterialTheme.typography.headlineSmall, color = Color.White,
                    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The fill cycles in fifths and is never empty: 0 done gives 0.2, 4 done gives
                    // 1.0, and 5 done wraps back to 0.2.
                    val frac = (doneNodes % 5 + 1) / 5f
                    // The weight lets the bar take all the width the play button leaves.
                    ThinProgress(frac, CwColors.Gold, Modifier.weight(1f), height = 5.dp)
                    Spacer(Modifier.width(10.dp))
                    Box(
                        Modifier.size(30.dp).clip(CircleShape).background(CwColors.Gold),
                        contentAlignment = Alignment.Center,
                    ) { CwIconView(CwIcons.Play, null, tint = CwColors.Ink, size = 20.dp) }
                }
            }

            // Free-plan notice for trial students.
            if (TrialGate.isTrialStudent(meState.value)) Text(
                "⭐ Free plan: Week 1 of every grade and Chapter 1 of CoderLand are open.",
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(c.progress.container)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.labelSmall, color = c.progress.onContainer,
            )

            // 3 stats
            Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min).enterStagger(1), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The big number counts done items of every kind, while the sub line counts only
                // done lessons, so the two can differ.
                StatBox(doneNodes.toString(), "Stars", CwIcons.Star, c.progress, modifier = Modifier.weight(1f).fillMaxHeight(), sub = "${progress.doneCount("lesson")} lessons")
                // A null battles summary shows 0 points and 0 solved.
                StatBox((battles?.points ?: 0).toString(), "Points", CwIcons.Bolt, c.learn, modifier = Modifier.weight(1f).fillMaxHeight(), sub = "${ battles?.solved ?: 0} solved")
                // A rank appears only when both rank and points are positive. allRank 12 with 40
                // points gives "#12"; 0 points gives "–" whatever the rank. The !! comes after
                // checks that already need battles to be non-null.
                val rankTxt = if ((battles?.allRank ?: 0) > 0 && (battles?.points ?: 0) > 0) "#${battles!!.allRank}" else "–"
                // "of N" needs both points and a positive total. Otherwise it invites the student
                // to play.
                val rankSub = if ((battles?.points ?: 0) > 0 && (battles?.allTotal ?: 0) > 0) "of ${battles!!.allTotal}" else "play tonight"
                // All three boxes use fillMaxHeight inside the IntrinsicSize.Min row, so they
                // share the height of the tallest box.
                StatBox(rankTxt, "Rank", CwIcons.Leaderboard, c.battles, modifier = Modifier.weight(1f).fillMaxHeight(), sub = rankSub)
            }

            // Module tiles
            SectionLabel("Explore", modifier = Modifier.enterStagger(2), trailing = "Grade $gradeNo")
            // Each tile is a lambda that takes a Modifier so the calling Row can pass weight(),
            // which is only available inside RowScope.
            val tiles = listOf<@Composable (Modifier) -> Unit>(
                { m -> ModuleTile(CwIcons.Learn, c.learn, "CodeShaala", "Python path", m) { nav.navigate(Routes.learnGrade(gradeNo)) } },
                { m -> ModuleTile(CwIcons.Maths, c.coderland, "CoderLand", "Maths + code", m) { nav.navigate(Routes.coderlandGrade(gradeNo)) } },
                { m -> ModuleTile(CwIcons.Code, c.si, "Python Lab", "Run code", m) { nav.navigate("build") { launchSingleTop = true } } },
                { m -> ModuleTile(CwIcons.Trophy, c.battles, "Battles", "Solve & rank", m) { nav.navigate("battles") { launchSingleTop = true } } },
                { m -> ModuleTile(CwIcons.Sparkle, c.ai, "AI Studio", "Golden Hour", m) { nav.navigate("ai") } },
                { m -> ModuleTile(CwIcons.Chip, c.learn, "SI Labs", "How AI thinks", m, badge = "NEW") { nav.navigate(Routes.web("/si/", "CodeShaala SI")) } },
                { m -> ModuleTile(CwIcons.Heart, c.yourspace, "YourSpace", "Feelings", m) { nav.navigate("yourspace") } },
                { m -> ModuleTile(CwIcons.Medal, c.progress, "Progress", "Badges", m) { nav.navigate("me") { launchSingleTop = true } } },
            )
            // Eight tiles in chunks of four give two rows with stagger indices 3 and 4. That is
            // why the battle strip after them uses 5.
            tiles.chunked(4).forEachIndexed { rowIdx, row ->
                // fillMaxHeight() on each tile needs a finite row height to stretch against —
                // IntrinsicSize.Min gives the row an intrinsic (single-pass measurable) height,
                // matching the stats row above.
                Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min).enterStagger(3 + rowIdx),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Equal weights split each row into four equal-width columns.
                    row.forEach { tile -> tile(Modifier.weight(1f).fillMaxHeight()) }
                }
            }

            // Tonight's CodeBattle — live countdown
            BattleStrip(modifier = Modifier.enterStagger(5)) { nav.navigate("battles") { launchSingleTop = true } }

            // Today — real recent/in-progress items when data exists, else curated starters.
            val todayItems = progress.all
                .filter { it.status != "done" && it != cont && it.webPath() != null }
                .sortedByDescending { it.updatedAt ?: "" }
                .take(2)
            // todayItems skips done items, the banner's continue item and items without a web
            // path. It sorts by updatedAt as plain strings, newest first, with null counted as ""
            // and so placed last, and keeps at most two.
            SectionLabel(
                "Today",
                modifier = Modifier.enterStagger(6),
                trailing = if (todayItems.isNotEmpty()) "${todayItems.size} to finish" else "ideas",
            )
            // The trailing label reports how many items are shown, or "ideas" when the fallback
            // starters appear.
            if (todayItems.isNotEmpty()) {
                // Stagger indices run 7 and 8, the same as the two fallback rows. The !! on
                // webPath relies on the filter above, which kept only items whose path is
                // non-null.
                todayItems.forEachIndexed { i, item ->
                    TodayRow(
                        icon = if (item.kind == "lesson") "📘" else "🧮",
                        title = item.title,
                        sub = if (item.kind == "lesson") "CodeShaala lesson · in progress" else "CoderLand chapter · in progress",
                        modifier = Modifier.enterStagger(7 + i),
                    ) { nav.navigate(Routes.web(item.webPath()!!, item.title)) }
                }
            } else {
                // These fixed starters show only when no unfinished item with a web path exists.
                TodayRow("🐍", "Run a Python starter", "Python Lab · 2 minutes", Modifier.enterStagger(7)) { nav.navigate("build") { launchSingleTop = true } }
                TodayRow("🌤️", "How are you feeling?", "YourSpace · private check-in", Modifier.enterStagger(8)) { nav.navigate("yourspace") }
            }
        }
    }
}

/**
 * Maps grades to track names. Null or anything outside 1..12 returns null, and listOfNotNull then
 * drops it from the meta line.
 */
fun trackName(grade: Int?): String? = when (grade) {
    in 1..3 -> "Foundations"
    in 4..5 -> "Builders"
    in 6..8 -> "Coders"
    in 9..12 -> "Pro"
    else -> null
}

/**
 * Uses the Asia/Kolkata zone rather than the device zone. Hours 5–11 give morning, 12–16 give
 * afternoon, and all others, including 0–4, give evening.
 */
private fun greeting(): String {
    val h = LocalTime.now(ZoneId.of("Asia/Kolkata")).hour
    return when { h in 5..11 -> "Good morning"; h in 12..16 -> "Good afternoon"; else -> "Good evening" }
}

/**
 * Draws the tappable battle banner with a countdown pill whose text updates every second.
 */
@Composable
private fun BattleStrip(modifier: Modifier, onClick: () -> Unit) {
    // Holding the instant in state makes each tick recompose the label.
    var now by remember { mutableStateOf(Instant.now()) }
    // The loop runs while the strip is composed. Compose cancels it when the strip leaves
    // composition, so it needs no exit condition.
    LaunchedEffect(Unit) { while (true) { delay(1000); now = Instant.now() } }
    // BattleCountdown turns the current instant into a remaining duration and then into the pill
    // text.
    val label = BattleCountdown.format(BattleCountdown.remaining(now))
    // The merged semantics make a screen reader read the strip as one sentence that includes the
    // current countdown.
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(CwColors.ContestGradient)
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(14.dp))
            .bouncyClickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp)
            .semantics(mergeDescendants = true) { contentDescription = "Tonight's CodeBattle at 8 PM starts in $label" },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("⚔️", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text("Tonight's CodeBattle · 8 PM", color = Color.White, style = MaterialTheme.typography.labelLarge)
            Text("5 problems · rising difficulty", color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.labelSmall)
        }
        // The translucent white pill keeps the countdown readable on the contest gradient.
        Text(
            label,
            modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.14f)).padding(horizontal = 10.dp, vertical = 4.dp),
            color = Color.White, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Draws one tappable "Today" row: an emoji tile, a title and subtitle, and a chevron. A screen
 * reader reads the row as "title. sub".
 */
@Composable
private fun TodayRow(icon: String, title: String, sub: String, modifier: Modifier, onClick: () -> Unit) {
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surface)
            .border(1.dp, CwTheme.palette.cardBorder, RoundedCornerShape(14.dp))
            .bouncyClickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp)
            .semantics(mergeDescendants = true) { contentDescription = "$title. $sub" },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The emoji sits centered in a fixed 34dp rounded tile, so rows line up whatever glyph is
        // passed.
        Box(Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
            Text(icon, style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // The title is limited to one line and ellipsized, so long item titles never push the
            // chevron off the row.
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.secondary,
                maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            Text(sub, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1, softWrap = false)
        }
        CwIconView(CwIcons.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, size = 18.dp)
    }
}
