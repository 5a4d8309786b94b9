/*
 * Shows a splash screen that reacts to a view model's state by navigating away, showing a loading
 * indicator, or showing an error with recovery actions. SplashScreen collects SplashViewModel's
 * state; a Go state triggers navigation, a Failed state swaps the animated logo for a sad mascot
 * and adds the message plus retry and sign-in buttons, and any other state shows LoadingDots.
 * BrandMark simply delegates to BrandWordmark, which builds a two-colour heading. LoadingDots
 * drives three dots from one infinite transition with staggered delays, holding them flat when
 * reduced motion is requested.
 */
package com.dravedex.app.feature.auth

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.dravedex.app.core.ui.components.CwButton
import com.dravedex.app.core.ui.components.CwButtonStyle
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.GradientButton
import com.dravedex.app.core.ui.components.Mascot
import com.dravedex.app.core.ui.components.MascotMood
import com.dravedex.app.core.ui.motion.LocalReducedMotion
import com.dravedex.app.core.ui.premium.LogoMark
import com.dravedex.app.core.ui.theme.CwColors

/**
 * Splash gate. Owns no auth logic — [SplashViewModel] decides the destination,
 * this just animates and reacts. A [SplashState.Failed] state shows the error
 * with retry and sign-in actions.
 */
@Composable
fun SplashScreen(nav: NavController) {
    val vm: SplashViewModel = viewModel()
    // Collection follows the lifecycle, so updates are only observed while the screen is at least
    // started.
    val state by vm.state.collectAsStateWithLifecycle()

    // One shot: once a destination is known, hand off to the graph and remove the
    // splash from the back stack so Back can't return here.
    LaunchedEffect(state) {
        (state as? SplashState.Go)?.let {
            // The inclusive flag pops the "splash" entry itself as well as anything above it,
            // which only works while this screen is registered under that exact route.
            nav.navigate(it.route) { popUpTo("splash") { inclusive = true } }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Null means any non-failed state, so both loading and Go states render the logo and dots
        // until navigation happens.
        val failedState = state as? SplashState.Failed
        // Remembered so the progress value survives recomposition; it is created even in the
        // failed branch, so after a retry the logo reappears at full size rather than replaying
        // the intro.
        val intro = remember { Animatable(0f) }
        // Keyed on Unit, so the 520 ms intro runs once when this content first composes, not on
        // each state change.
        LaunchedEffect(Unit) { intro.animateTo(1f, tween(520, easing = FastOutSlowInEasing)) }
        if (failedState != null) {
            Mascot(mood = MascotMood.Sad, size = 120.dp)
        } else {
            // Fades in while scaling up from 82% to full size.
            LogoMark(
                modifier = Modifier.graphicsLayer {
                    alpha = intro.value
                    // Scale is linear in progress: 0 gives 0.82, 0.5 gives 0.91, 1 gives 1.0.
                    val s = 0.82f + 0.18f * intro.value
                    scaleX = s; scaleY = s
                },
                size = 84.dp,
            )
        }
        Spacer(Modifier.height(16.dp))
        BrandMark()
        Text(
            "LEARN  •  BUILD  •  BATTLE",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(32.dp))

        // Binding the value to s smart-casts it to a non-null Failed inside the else branch,
        // giving direct access to message.
        when (val s = failedState) {
            null -> LoadingDots()
            else -> {
                Text(
                    s.message,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                // Passing the method reference re-runs loading; the resulting state changes drive
                // this screen back to dots or on to navigation.
                GradientButton(
                    text = "Try again",
                    onClick = vm::load,
                    leadingIcon = CwIcons.Refresh,
                )
                CwButton(
                    text = "Sign in again",
                    onClick = vm::signInAgain,
                    style = CwButtonStyle.Ghost,
                    height = 48.dp,
                )
            }
        }
    }
}

/** The "Dravedex" wordmark: "Code" in the secondary colour, "waala" in the primary. */
@Composable
fun BrandWordmark(modifier: Modifier = Modifier, animationOnLoad: Boolean = false) {
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.secondary)) { append("Code") }
            // The two spans sit in one annotated string, so they render as a single heading with
            // no gap.
            withStyle(SpanStyle(color = MaterialTheme.colorScheme.primary)) { append("waala") }
        },
        style = MaterialTheme.typography.headlineLarge,
        modifier = modifier.semantics { heading() },
        // animationOnLoad is accepted but nothing animates the wordmark.
    )
}

/** Alias for [BrandWordmark]. */
@Composable
fun BrandMark() = BrandWordmark()

/** Three bouncing dots (blue, green, amber), each starting 150ms after the
 *  previous one. Under reduced motion the dots stay still. */
@Composable
fun LoadingDots(modifier: Modifier = Modifier) {
    // When true, the transition below still runs, but its value is ignored when computing the
    // offset.
    val reduced = LocalReducedMotion.current
    val t = rememberInfiniteTransition(label = "dots")
    val lift = 10.dp
    // The list order sets both the colour order and each dot's index, which in turn sets its
    // delay.
    val colours = listOf(CwColors.Blue, CwColors.Green, CwColors.Amber)
    Row(
        modifier = modifier.semantics { contentDescription = "Loading" },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Delays are index times 150 ms, so the dots start at 0, 150 and 300 ms. Reverse mode
        // makes each dot rise over 450 ms and then fall back.
        colours.forEachIndexed { i, colour ->
            val lifted = t.animateFloat(
                0f, 1f,
                infiniteRepeatable(tween(450, delayMillis = i * 150), RepeatMode.Reverse),
                label = "d$i",
            )
            // A negative y offset moves the dot upward, so a value of 1 lifts it the full 10 dp.
            // The offset is applied before clip and background, so the whole circle moves.
            Box(
                Modifier.size(14.dp).offset(y = if (reduced) 0.dp else -lift * lifted.value)
                    .clip(CircleShape).background(colour),
            )
        }
    }
}
