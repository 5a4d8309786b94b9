/*
 * Builds the four transition lambdas a navigation host takes for forward and back moves, each
 * closing over the reduced flag and, for forward moves, the set of tab routes. Forward transitions
 * test whether both the leaving and arriving destinations are tab routes; if so they cross-fade
 * with a slight scale, otherwise screens slide horizontally. Back transitions mirror the forward
 * slides so the direction reads as a reversal.
 */
package com.dravedex.app.core.ui.motion

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * Directional navigation transitions.
 *
 * Hierarchy rules:
 *  - [enter]/[exit] — forward navigation or tab switches.
 *  - [popEnter]/[popExit] — back navigation (previous screen slides in from the left).
 *
 * Switching between two tab routes uses a fade + slight scale instead of edge slides.
 * With `reduced` set, every transition collapses to a 1 ms fade.
 */
object NavMotion {

    /**
     * A null route never counts as a tab, so a destination without a route always takes the slide
     * path.
     */
    private fun isTab(route: String?, tabs: Set<String>): Boolean =
        route != null && tabs.contains(route)

    fun enter(tabs: Set<String>, reduced: Boolean): AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        {
            if (reduced) {
                fadeIn(animationSpec = tween(1), initialAlpha = 0f)
            } else {
                val fromTab = isTab(initialState.destination.route, tabs)
                val toTab = isTab(targetState.destination.route, tabs)
                if (fromTab && toTab) {
                    // The 70 ms delay lets the outgoing tab's SHORT / 2 = 90 ms fade mostly finish
                    // first, so the two tabs overlap for only about 20 ms.
                    fadeIn(tween(CwMotion.MEDIUM, delayMillis = 70), initialAlpha = 0f) +
                        scaleIn(tween(CwMotion.MEDIUM, delayMillis = 70), initialScale = 0.96f)
                } else {
                    // Offset lambdas receive the full width: on a 1080 px screen the new screen
                    // starts 180 px to the right (1080 / 6), while in exit the old one drifts 108
                    // px left.
                    slideInHorizontally(
                        animationSpec = tween(CwMotion.MEDIUM, easing = FastOutSlowInEasing),
                        initialOffsetX = { it / 6 },
                    ) + fadeIn(tween(CwMotion.MEDIUM), initialAlpha = 0f)
                }
            }
        }

    fun exit(tabs: Set<String>, reduced: Boolean): AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        {
            if (reduced) {
                fadeOut(animationSpec = tween(1), targetAlpha = 0f)
            } else {
                val fromTab = isTab(initialState.destination.route, tabs)
                val toTab = isTab(targetState.destination.route, tabs)
                if (fromTab && toTab) {
                    // Only a 90 ms fade with no slide, so tab switches never move horizontally.
                    fadeOut(tween(CwMotion.SHORT / 2), targetAlpha = 0f)
                } else {
                    slideOutHorizontally(
                        animationSpec = tween(CwMotion.MEDIUM, easing = FastOutSlowInEasing),
                        targetOffsetX = { -it / 10 },
                    ) + fadeOut(tween(CwMotion.SHORT), targetAlpha = 0f)
                }
            }
        }

    /**
     * Takes no tab set, so back navigation slides even between two tab routes.
     */
    fun popEnter(reduced: Boolean): AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition =
        {
            if (reduced) {
                fadeIn(animationSpec = tween(1), initialAlpha = 0f)
            } else {
                slideInHorizontally(
                    animationSpec = tween(CwMotion.MEDIUM, easing = FastOutSlowInEasing),
                    initialOffsetX = { -it / 10 },
                ) + fadeIn(tween(CwMotion.MEDIUM), initialAlpha = 0f)
            }
        }

    /**
     * Reverses the forward enter: the leaving screen moves right by a sixth of its width, fading
     * over SHORT, which is faster than its MEDIUM slide.
     */
    fun popExit(reduced: Boolean): AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition =
        {
            if (reduced) {
                fadeOut(animationSpec = tween(1), targetAlpha = 0f)
            } else {
                slideOutHorizontally(
                    animationSpec = tween(CwMotion.MEDIUM, easing = FastOutSlowInEasing),
                    targetOffsetX = { it / 6 },
                ) + fadeOut(tween(CwMotion.SHORT), targetAlpha = 0f)
            }
        }
}
