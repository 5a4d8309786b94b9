/*
 * Draws a one-shot confetti burst on a full-size canvas each time the trigger changes to a
 * non-zero value. The effect keyed on the trigger builds a seeded particle list, animates a shared
 * progress value from 0 to 1 over 1800 ms, then clears the list. The canvas reads both states on
 * every frame. Each particle's position, rotation and alpha are computed from its fixed values and
 * the progress, so no per-frame state is stored. Under reduced motion no burst starts.
 */
package com.dravedex.app.core.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform

import com.dravedex.app.core.ui.motion.LocalReducedMotion
import com.dravedex.app.core.ui.theme.CwColors

import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/** A single confetti piece; its motion is derived from these values and the burst progress. */
@Stable
private data class Particle(
    val angle: Float, val speed: Float, val spin: Float, val color: Color,
    val w: Float, val h: Float, val round: Boolean, val drift: Float,
)

private val ConfettiColors = listOf(
    CwColors.Violet, CwColors.Cyan, CwColors.Sunny,
    CwColors.Coral, CwColors.Mint, Color(0xFFF472B6),
)

/**
 * One-shot particle burst played once per non-zero [trigger] change. No burst is started
 * under reduce-motion.
 */
@Composable
fun ConfettiBurst(
    trigger: Int,
    modifier: Modifier = Modifier,
    count: Int = 90,
    originFraction: Float = 0.3f,
) {
    val reduced = LocalReducedMotion.current
    /**
     * Progress starts at 1, and each burst resets it with snapTo(0f) before animating.
     */
    val progress = remember { Animatable(1f) }
    val particles = remember { mutableStateOf<List<Particle>>(emptyList()) }

    LaunchedEffect(trigger) {
        // Zero means idle, so the first composition with trigger 0 draws nothing.
        if (trigger == 0 || reduced) return@LaunchedEffect
        // Seed is trigger-derived so each retrigger fans out differently.
        val rng = Random(trigger * 7919)
        particles.value = List(count) {
            // The angle is -90° plus or minus 70°, in radians, so with y pointing down every piece
            // launches upward, between -160° and -20°.
            Particle(
                angle = (-90f + (rng.nextFloat() * 140f - 70f)) * (Math.PI / 180f).toFloat(),
                speed = 0.55f + rng.nextFloat() * 0.9f,      // fraction of the canvas's smaller side.
                spin = (rng.nextFloat() * 720f - 360f),
                color = ConfettiColors[rng.nextInt(ConfettiColors.size)],
                w = 7f + rng.nextFloat() * 7f, h = 10f + rng.nextFloat() * 8f,
                round = rng.nextFloat() < 0.3f,
                drift = rng.nextFloat() * 2f - 1f,           // horizontal sway sign/magnitude.
            )
        }
        progress.snapTo(0f)
        progress.animateTo(1f, tween(1800, easing = LinearEasing))
        // Emptying the list once the animation ends makes the early return below skip the Canvas
        // between bursts.
        particles.value = emptyList()
    }

    if (particles.value.isEmpty()) return
    Canvas(modifier.fillMaxSize()) {
        val p = progress.value
        val ox = size.width / 2f
        val oy = size.height * originFraction
        val minDim = size.minDimension
        // Fade as the burst ends (last 30%), size stays put.
        val alpha = (1f - ((p - 0.7f) / 0.3f).coerceIn(0f, 1f))
        particles.value.forEach { particle ->
            val travel = particle.speed * minDim * 1.1f
            // The sway amplitude is 8% of the smaller side, and sin(p * 9) swings about 1.4 times
            // over the burst.
            val cx = ox + cos(particle.angle) * travel * p +
                    (particle.drift * minDim * 0.08f * sin(p * 9f))
            // Gravity adds 1.1 * minDim * p² downward. A piece with speed 1 aimed straight up is
            // back at oy when p = 1.
            val cy = oy + sin(particle.angle) * travel * p + 0.5f * minDim * 2.2f * p * p // gravity.
            withTransform({
                // Rotation is around the piece's own centre and reaches the full spin in degrees
                // at p = 1.
                rotate(particle.spin * p, Offset(cx, cy))
            }) {
                if (particle.round) {
                    // Widths and heights are multiplied by density, so a round piece has a radius
                    // of 0.45 * w in those units.
                    drawCircle(particle.color.copy(alpha = alpha), particle.w * density * 0.45f, Offset(cx, cy))
                } else {
                    drawRoundRect(
                        color = particle.color.copy(alpha = alpha),
                        topLeft = Offset(cx - particle.w * density / 2f, cy - particle.h * density / 2f),
                        size = Size(particle.w * density, particle.h * density * 0.6f),
                        cornerRadius = CornerRadius(2f * density),
                    )
                }
            }
        }
    }
}
