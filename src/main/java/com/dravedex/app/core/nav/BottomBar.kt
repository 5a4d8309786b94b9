/*
 * Builds the bottom navigation dock, whose tabs depend on the user's role. tabsFor turns a role
 * string into a fixed list of tabs. BottomBar splits that list on either side of a centre spacer
 * and highlights the tab whose route is in the current destination's hierarchy. Tapping a tab
 * navigates with back-stack state saved and restored per tab. A circular help button floats over
 * the centre gap and opens a help sheet whose open flag survives configuration changes; TabItem
 * draws each tab with an animated tint, a selection bounce, a label capped against font scale, and
 * an underline.
 */
package com.dravedex.app.core.nav

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy

import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.motion.LocalReducedMotion
import com.dravedex.app.core.ui.theme.CwColors
import com.dravedex.app.core.ui.theme.CwTheme
import com.dravedex.app.feature.chat.HelpChatSheet

/**
 * A null or unrecognised role yields an empty list, so BottomBar then shows only the centre spacer
 * and the floating help button. Some routes, such as "lms/classes" and "learn", appear in more
 * than one role's list, so tab identity is the route string, not the role.
 */
fun tabsFor(role: String?): List<BottomTab> = when (role) {
    "principal" -> listOf(
        BottomTab("lms/overview", "Overview", CwIcons.Dashboard),
        BottomTab("lms/teachers", "Teachers", CwIcons.School),
        BottomTab("lms/classes", "Classes", CwIcons.Groups),
        BottomTab("me", "Profile", CwIcons.Person),
    )
    "teacher" -> listOf(
        BottomTab("learn", "Learn", CwIcons.Learn),
        BottomTab("lms/classes", "Classes", CwIcons.Groups),
        BottomTab("build", "Build", CwIcons.Code),
        BottomTab("me", "Profile", CwIcons.Person),
    )
    "student" -> listOf(
        BottomTab("home", "Home", CwIcons.Home),
        BottomTab("learn", "Learn", CwIcons.Learn),
        BottomTab("build", "Build", CwIcons.Code),
        BottomTab("battles", "Battle", CwIcons.Trophy),
    )
    else -> emptyList()
}

/**
 * Bottom dock. The centre column is reserved for the Codu (help) button, which
 * sits at the top centre and overlaps the bar's top edge.
 * 1px top hairline.
 */
@Composable
fun BottomBar(navController: NavController, tabs: List<BottomTab>, currentDestination: NavDestination?) {
    // Matching against the whole hierarchy keeps a tab highlighted while a destination nested
    // inside its graph is showing. When nothing matches, for example a null destination or a route
    // outside these tabs, indexOfFirst returns -1 and no tab is selected.
    val selectedIndex = tabs.indexOfFirst { tab -> currentDestination?.hierarchy?.any { it.route == tab.route } == true }
    val reduced = LocalReducedMotion.current
    // rememberSaveable rather than remember, so an open help sheet stays open after rotation or
    // process recreation.
    var helpOpen by rememberSaveable { mutableStateOf(false) }
    // Rounds up, so the left side gets the extra tab for an odd count: 4 tabs gives 2 and 2, 3
    // tabs gives 2 left and 1 right, 0 tabs gives 0.
    val left = (tabs.size + 1) / 2

    Box(modifier = Modifier.fillMaxWidth()) {
        // The 14dp top padding sits outside the background, leaving a transparent strip. The 56dp
        // button is aligned to the top of the outer Box, so it covers that strip and overlaps the
        // coloured bar by the remaining 42dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 14.dp)   // room for the centre Codu button to overlap the bar
                .background(MaterialTheme.colorScheme.surfaceContainerLow),
        ) {
            // Top hairline.
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CwTheme.palette.cardBorder))
            // navigationBarsPadding is applied inside the Column's background, so the surface
            // colour extends under the system navigation bar while the tabs stay above it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 4.dp, vertical = 2.dp)
                    .selectableGroup(),
                verticalAlignment = Alignment.Top,
            ) {
                // On the left half the loop index is already the index into tabs, so it compares
                // directly with selectedIndex.
                tabs.take(left).forEachIndexed { i, tab ->
                    TabItem(
                        tab = tab,
                        selected = i == selectedIndex,
                        reduced = reduced,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            navController.navigate(tab.route) {
                                // Popping back to the first tab's route with saveState, then
                                // restoring state, keeps one saved stack per tab with the first
                                // tab as the root. Switching away and back returns to where the
                                // user was in that tab.
                                popUpTo(tabs.first().route) { saveState = true }
                                // Reselecting the tab already on top does not push a second copy
                                // of it.
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                    )
                }
                // Gap for the floating Codu button.
                Spacer(modifier = Modifier.weight(1f))
                // drop(left) restarts the index at 0, so left is added back to recover the tab's
                // position in the full list.
                tabs.drop(left).forEachIndexed { i, tab ->
                    TabItem(
                        tab = tab,
                        selected = (left + i) == selectedIndex,
                        reduced = reduced,
                        modifier = Modifier.weight(1f),
                        onClick = {
                            navController.navigate(tab.route) {
                                popUpTo(tabs.first().route) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        },
                    )
                }
            }
        }
        // Floating Codu button — overlaps the bar's top edge.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(56.dp)
                .shadow(10.dp, CircleShape, ambientColor = CwColors.Gold.copy(alpha = 0.5f), spotColor = CwColors.Gold.copy(alpha = 0.6f))
                .clip(CircleShape)
                .background(CwColors.AccentGradient)
                .selectable(
                    selected = false,
                    role = Role.Button,
                    indication = ripple(),
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = { helpOpen = true },
                )
                .semantics { contentDescription = "Ask Codu, your coding buddy" },
            contentAlignment = Alignment.Center,
        ) {
            // No description on the icon, because the enclosing Box's semantics already announces
            // the button.
            CwIconView(CwIcons.Sparkle, contentDescription = null, tint = CwColors.Ink, size = 26.dp)
        }
    }

    // Codu help sheet.
    if (helpOpen) {
        // Closing the sheet clears the saveable flag, so it does not reopen on recreation.
        HelpChatSheet(page = null, onClose = { helpOpen = false })
    }
}

/**
 * The tab is one selectable column holding an icon, a one-line label and an underline. Its tint,
 * weight and underline all follow the selected flag passed in by BottomBar.
 */
@Composable
private fun TabItem(tab: BottomTab, selected: Boolean, reduced: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The same animated colour tints both the icon and the label, so they fade together when
    // selection moves.
    val tint by animateColorAsState(if (selected) scheme.primary else scheme.onSurfaceVariant, label = "tabc")
    // Bounce the glyph (only) on selection — not the label.
    val bounce = remember { Animatable(1f) }
    // Keyed on selected, so the effect reruns each time the flag changes, but it only acts when
    // the tab becomes selected. Snapping to 0.82 and springing back with damping 0.5 overshoots
    // past 1 before settling. When reduced motion is on, the scale stays at 1.
    LaunchedEffect(selected) {
        if (selected && !reduced) {
            bounce.snapTo(0.82f)
            bounce.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 1500f))
        }
    }
    // The underline below keeps its 3dp height when unselected, with 0dp width and a transparent
    // colour. The column's height therefore does not change when selection moves.
    Column(
        modifier = modifier
            .heightIn(min = 54.dp) // constant min height → no per-tab re-measure jitter
            .clip(RoundedCornerShape(14.dp))
            .selectable(
                selected = selected,
                role = Role.Tab,
                indication = ripple(),
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
    ) {
        CwIconView(
            tab.icon,
            contentDescription = null,
            tint = tint,
            size = 22.dp,
            modifier = Modifier.graphicsLayer { scaleX = bounce.value; scaleY = bounce.value },
        )
        // Scale-compensate against system font scale so labels
        // don't grow and clip in the fixed-height dock at larger settings.
        val baseLabel = MaterialTheme.typography.labelSmall.copy(
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
        )
        // Caps the effective label scale at 1.3 times the base size. At a system font scale of
        // 2.0, k is 0.65, so the rendered size is 2.0 × 0.65 = 1.3 of the base. Line height is
        // scaled by the same factor so the text does not clip vertically.
        val labelStyle = LocalDensity.current.fontScale.let { sc ->
            if (sc > 1.3f) {
                val k = 1.3f / sc
                // Scales only fontSize and lineHeight; other style properties, including the
                // selection-dependent weight, carry over from baseLabel.
                baseLabel.copy(fontSize = baseLabel.fontSize * k, lineHeight = baseLabel.lineHeight * k)
            } else baseLabel
        }
        // Labels never wrap — one line, ellipsize if the system font is huge.
        Text(tab.label, color = tint, maxLines = 1,
             overflow = TextOverflow.Ellipsis, style = labelStyle)
        // Active-tab underline.
        Box(
            modifier = Modifier
                .size(if (selected) 16.dp else 0.dp, 3.dp)
                .clip(RoundedCornerShape(50))
                .background(if (selected) scheme.primary else Color.Transparent),
        )
    }
}
