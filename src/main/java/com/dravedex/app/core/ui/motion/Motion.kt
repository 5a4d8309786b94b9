package com.dravedex.app.core.ui.motion

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Motion helpers.
 *
 * Every animated reveal, press-scale and counting number routes through this file so two
 * rules hold app-wide:
 *
 *  1. **Reduced motion.** An app-level [LocalReducedMotion] flag (fed by
 *     [ProvideMotion], which observes the system `animator_duration_scale`) short-circuits every
 *     spring/tween below straight to its final state.
 *
 *  2. **Cheap rendering.** Only `graphicsLayer` alpha/translate/scale are ever driven at runtime —
 *     never a layout property.
 */

/** True when the system animator duration scale is set to zero. */
fun animationsDisabled(ctx: Context): Boolean = try {
    // The default of 1f and the catch both treat an unreadable setting as animations enabled.
    Settings.Global.getFloat(ctx.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
} catch (_: Exception) { false }

val LocalReducedMotion = staticCompositionLocalOf { false }

/**
 * Installs a reactive `animator_duration_scale` observer and exposes [LocalReducedMotion]
 * so every animation helper downstream reads from a single, live source of truth.
 *
 * The observer unregisters on dispose.
 */
@Composable
fun ProvideMotion(content: @Composable () -> Unit) {
    val ctx = LocalContext.current
    // Seeded synchronously so the first frame already reflects the current setting, before the
    // observer fires.
    val reduced = remember { mutableStateOf(animationsDisabled(ctx)) }

    DisposableEffect(ctx) {
        // The main-looper handler delivers onChange on the UI thread, where the state write is
        // made.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                reduced.value = animationsDisabled(ctx)
            }
        }
        try {
            ctx.contentResolver.registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false, observer,
            )
        } catch (_: Exception) {}
        // Unregistering in onDispose stops the observer from outliving the composition and holding
        // on to the context.
        onDispose { try { ctx.contentResolver.unregisterContentObserver(observer) } catch (_: Exception) {} }
    }

    // A static local recomposes everything below when it changes, which is acceptable here because
    // the value flips only when the system setting changes.
    CompositionLocalProvider(LocalReducedMotion provides reduced.value, content = content)
}

// ── Press feedback ────────────────────────────────────────────────────────────

/**
 * Scales a composable down while pressed, using a spring.
 * Scaling uses a `graphicsLayer`, so there is no layout cost.
 *
 * Under reduced motion the scale stays at 1f.
 */
fun Modifier.pressScale(
    interaction: MutableInteractionSource,
    pressedScale: Float = 0.96f,
): Modifier = composed {
    val reduced = LocalReducedMotion.current
    val pressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed && !reduced) pressedScale else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 1500f),
        label = "pressScale",
    )
    // Only graphicsLayer scale is set, so pressing never triggers remeasure or relayout.
    graphicsLayer { scaleX = scale; scaleY = scale }
}

/**
 * clickable() wrapped with a press-scale spring and a ripple indication.
 *
 * Under reduced motion the scale stays at 1f.
 */
fun Modifier.bouncyClickable(
    enabled: Boolean = true,
    role: Role = Role.Button,
    onClickLabel: String? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // The same source must go to both pressScale and clickable so the scale reacts to the presses
    // that clickable records.
    val interaction = remember { MutableInteractionSource() }
    this
        .pressScale(interaction)
        .clickable(
            interactionSource = interaction,
            indication = ripple(),
            enabled = enabled,
            onClickLabel = onClickLabel,
            role = role,
            onClick = onClick,
        )
}

// ── Staggered entrance (one-shot per saveable scope) ──

/**
 * Fades [index]-th sibling in after a cascading delay. `animatable` + a saveable `shown` flag make
 * the reveal one-shot per composition, preventing recomposition-driven re-entry.
 *
 * Under reduced motion the element is fully visible from the first frame with zero translation.
 */
fun Modifier.enterStagger(
    index: Int,
    maxStagger: Int = 8,
): Modifier = composed {
    val reduced = LocalReducedMotion.current
    // The saved flag starts true under reduced motion, so the element begins fully shown and the
    // entrance never runs; once set true after a reveal it survives recreation, so the element is
    // not faded in again.
    val shown = rememberSaveable { mutableStateOf(reduced) }
    val anim = remember { Animatable(if (shown.value) 1f else 0f) }
    val offsetPx = with(LocalDensity.current) { 18.dp.toPx() }
    // Keyed on Unit, so a later change in index or reduced motion does not restart the reveal.
    LaunchedEffect(Unit) {
        if (!shown.value) {
            // Clamping caps the wait: with the default maxStagger of 8 the longest delay is 8 * 45
            // = 360 ms, however long the list.
            val stagger = index.coerceIn(0, maxStagger)
            delay(stagger * 45L)
            anim.animateTo(1f, tween(340, easing = LinearOutSlowInEasing))
            shown.value = true
        }
    }
    graphicsLayer {
        val t = anim.value
        alpha = t
        // At t = 0 the element sits 18 dp lower and moves up to its resting place as t reaches 1.
        translationY = (1f - t) * offsetPx
    }
}

// ── Counting numbers ───────────────────────

/**
 * Rolls an [Animatable] to [target] with FAST_OUT_SLOW_IN easing.
 *
 * Under reduced motion the number snaps to final value without any rollup.
 */
@Composable
fun animatedCount(target: Int, durationMs: Int = 900): Int {
    val reduced = LocalReducedMotion.current
    val anim = remember { Animatable(0f) }
    // Keyed on reduced too, so turning reduced motion on mid-animation restarts the effect and
    // snaps straight to the target.
    LaunchedEffect(target, reduced) {
        if (reduced) { anim.snapTo(target.toFloat()); return@LaunchedEffect }
        anim.animateTo(target.toFloat(), tween(durationMs, easing = FastOutSlowInEasing))
    }
    // toInt truncates toward zero, so a roll from 0 to 7 shows 6 until the very end of the tween.
    return anim.value.toInt()
}

/** Renders [target] as a rolling-up count in [style], with optional [suffix] (eg. "%"). */
@Composable
fun CountUpText(
    target: Int,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    suffix: String = "",
) {
    val value = animatedCount(target)
    Text(text = "$value$suffix", modifier = modifier, color = color, style = style)
}

/**
 * Glides a fraction to [target] (0..1) with FAST_OUT_SLOW_IN easing after [delayMs].
 *
 * Under reduced motion the value snaps to target directly.
 */
@Composable
fun animatedFraction(target: Float, durationMs: Int = 900, delayMs: Int = 120): Float {
    val reduced = LocalReducedMotion.current
    val anim = remember { Animatable(0f) }
    LaunchedEffect(target, reduced) {
        if (reduced) { anim.snapTo(target); return@LaunchedEffect }
        anim.animateTo(target, tween(durationMs, delayMillis = delayMs, easing = FastOutSlowInEasing))
    }
    return anim.value
}

// ── Periodic ticker ───────────────────

/**
 * Returns a counter that increments every [periodMs] milliseconds, so callers can recompose on a
 * fixed cadence.
 *
 * Under reduced motion the counter does not advance.
 */
@Composable
fun rememberTicker(periodMs: Long): Int {
    val reduced = LocalReducedMotion.current
    val tick = remember { mutableIntStateOf(0) }
    // Turning reduced motion on cancels this loop; the counter keeps its last value rather than
    // resetting to zero.
    LaunchedEffect(reduced) {
        if (reduced) return@LaunchedEffect
        while (true) {
            delay(periodMs)
            // Incrementing state is what triggers recomposition in readers on each period.
            tick.intValue += 1
        }
    }
    return tick.intValue
}
