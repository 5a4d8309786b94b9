/*
 * Mascot runs one infinite transition that produces three values: a reversing 0..1 bob, a
 * keyframed blink, and a 0.35..1 glow. When LocalReducedMotion is set, it swaps them for fixed
 * numbers and passes the result to drawCodu, which paints the character inside a Canvas. Every
 * coordinate is a fraction of the canvas width or height, so the drawing scales with the size
 * parameter. The ground shadow is drawn outside the bob translation and everything else inside it,
 * under a mood-dependent lean. Later shapes paint over earlier ones, so the order of draw calls
 * decides what hides what. The mood picks the bob speed, the lean, the limb poses, the eye shape,
 * the mouth and the blush.
 */
package com.dravedex.app.core.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.motion.LocalReducedMotion
import com.dravedex.app.core.ui.theme.CwColors

/**
 * Codu, drawn with Compose Canvas and animated with Compose animation:
 *  • a gentle float "bob"
 *  • a periodic blink, with the face changing per [MascotMood]
 *  • the antenna bulb glows on a slow pulse
 *  • reduced-motion collapses this to a still, expressive Codu
 *
 * Pure Canvas, no image assets.
 */
@Composable
fun Mascot(
    modifier: Modifier = Modifier,
    size: Dp = 120.dp,
    mood: MascotMood = MascotMood.Happy,
    contentDescription: String? = null,
) {
    // The transition and its three animations are still created when reduced motion is on; only
    // their values are ignored further down.
    val reduced = LocalReducedMotion.current
    val t = rememberInfiniteTransition(label = "codu")

    // Float: rises and settles.
    val float by t.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(durationMillis = if (mood == MascotMood.Celebrate) 520 else 1500, easing = FastOutSlowInEasing),
            RepeatMode.Reverse,
        ),
        label = "bob",
    )
    // Blink happens once every ~3.8s, held essentially still the rest of the time.
    val blink by t.animateFloat(
        initialValue = 1f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            keyframes {
                // Both initial and target are 1f because the keyframes define the whole curve. The
                // eye stays fully open for 3500 ms, closes to 0.08 by 3600 ms, reopens by 3700 ms,
                // then holds open until the loop restarts at 3800 ms.
                durationMillis = 3800
                1f at 0
                1f at 3500
                0.08f at 3600
                1f at 3700
                1f at 3800
            },
        ),
        label = "blink",
    )
    // Antenna bulb pulse.
    val glow by t.animateFloat(
        initialValue = 0.35f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
        label = "glow",
    )

    // With reduced motion the body freezes halfway through its bob (lift = -h·0.0225, so 2.7 px up
    // at h = 120). The eyes stay fully open and the halo sits at a fixed 0.8 strength.
    val motion = if (reduced) 0.5f else float
    val blinkAmt = if (reduced) 1f else blink
    val pulse = if (reduced) 0.8f else glow

    // A semantics node is added only for a non-null description; otherwise the empty Modifier
    // leaves the tree unchanged.
    val a11y = if (contentDescription != null) Modifier.semantics {
        this.contentDescription = contentDescription
    } else Modifier

    // The caller's modifier is applied before the fixed size and the semantics.
    Canvas(modifier = modifier.size(size).then(a11y)) {
        drawCodu(mood, motion, blinkAmt, pulse)
    }
}

/**
 * VioletTop and VioletBottom are the two ends of the body gradient, and VioletBottom also starts
 * the lower-body gradient.
 */
private val VioletTop = Color(0xFF4D9BFF)
private val VioletBottom = Color(0xFF0866E8)
private val ScreenColor = Color(0xFF082B63)
private val EyeColor = Color(0xFF6FE3FF)        // cyan "digital" eyes
private val Blush = Color(0xFFFF8FA3)

/**
 * float scales the lift and the shadow, blink scales the eye height, and glow scales the halo
 * alpha; each is expected in roughly 0..1. For example, at h = w = 120 and float = 1, the body
 * rises 5.4 px and the shadow narrows from 62.4 px to 52.8 px.
 */
private fun DrawScope.drawCodu(mood: MascotMood, float: Float, blink: Float, glow: Float) {
    val w = size.width
    val h = size.height
    // Float travels gently upward.
    val lift = -h * 0.045f * float

    // Soft ground shadow that shrinks as Codu "floats" higher.
    val shadowR = w * (0.52f - 0.08f * float)
    // The shadow is drawn before the translate, so it stays on the ground while the body rises.
    // Centering uses (w - shadowR) / 2 because shadowR is the oval's full width, not its radius.
    drawOval(
        color = Color.Black.copy(alpha = 0.10f),
        topLeft = Offset((w - shadowR) / 2f, h * 0.90f),
        size = Size(shadowR, h * 0.06f),
    )

    // Whole body bob, then a lean by mood.
    translate(left = 0f, top = lift) {
        val cx = w / 2f
        // In Compose a positive rotation is clockwise, so Thinking tilts 6° anticlockwise and Sad
        // tilts 4° clockwise, both around a point at 60% of the height.
        val lean = when (mood) { MascotMood.Thinking -> -6f; MascotMood.Sad -> 4f; else -> 0f }
        rotate(lean, pivot = Offset(cx, h * 0.60f)) {
            // ---- Lower body and limbs ----
            val legStroke = Stroke(width = w * 0.05f, cap = StrokeCap.Round)
            // The limbs start at the left and right edges of the lower-body rect, at 0.31w and
            // 0.69w, and are drawn after it so they appear on top.
            val legTop = h * 0.72f
            // The gradient spans the same 0.66h..0.88h range as the rect, so its two colours land
            // exactly on the rect's top and bottom edges.
            val lowerBodyGrad = Brush.verticalGradient(listOf(VioletBottom, Color(0xFF0550C2)), h * 0.66f, h * 0.88f)
            val lowerBody = Rect(w * 0.31f, h * 0.66f, w * 0.69f, h * 0.88f)
            drawRoundRect(
                brush = lowerBodyGrad, topLeft = lowerBody.topLeft, size = lowerBody.size,
                cornerRadius = CornerRadius(w * 0.08f, w * 0.08f),
            )
            // tiny center bow on the bodysuit
            drawCircle(CwColors.Sunny, radius = w * 0.04f, center = Offset(cx, h * 0.77f))
            // raise both limbs when celebrating, the right one also when happy
            drawLine(
                color = Color(0xFF0550C2), strokeWidth = legStroke.width, cap = StrokeCap.Round,
                start = Offset(w * 0.31f, legTop),
                end = if (mood == MascotMood.Celebrate) Offset(w * 0.06f, h * 0.60f) else Offset(w * 0.2f, h * 0.8f),
            )
            // The right limb is raised for both Celebrate and Happy, while the left one is raised
            // only for Celebrate.
            drawLine(
                color = Color(0xFF0550C2), strokeWidth = legStroke.width, cap = StrokeCap.Round,
                start = Offset(w * 0.69f, legTop),
                end = if (mood == MascotMood.Celebrate || mood == MascotMood.Happy) Offset(w * 0.94f, h * 0.60f) else Offset(w * 0.8f, h * 0.8f),
            )

            // ---- Antenna ----
            val antenna = w * 0.03f
            // The antenna and ears are drawn before the body capsule, which spans 0.13w..0.87w and
            // 0.18h..0.68h. This lets the body cover the antenna base at 0.20h and the inner parts
            // of the ears.
            drawLine(Color(0xFF0550C2), Offset(cx, h * 0.20f), Offset(cx, h * 0.10f), strokeWidth = antenna, cap = StrokeCap.Round)
            // The halo is wider than the bulb (0.075w against 0.045w), so it shows as a ring. Its
            // alpha goes from about 0.12 to 0.35 as glow moves from 0.35 to 1, and is 0.28 under
            // reduced motion.
            drawCircle(CwColors.Sunny.copy(alpha = 0.35f * glow), radius = w * 0.075f, center = Offset(cx, h * 0.085f))
            drawCircle(CwColors.Sunny, radius = w * 0.045f, center = Offset(cx, h * 0.085f)) // antenna bulb
            // ears
            drawRoundRect(CwColors.Cyan, topLeft = Offset(w * 0.08f, h * 0.33f), size = Size(w * 0.08f, h * 0.18f), cornerRadius = CornerRadius(w * 0.04f, w * 0.04f))
            drawRoundRect(CwColors.Cyan, topLeft = Offset(w * 0.84f, h * 0.33f), size = Size(w * 0.08f, h * 0.18f), cornerRadius = CornerRadius(w * 0.04f, w * 0.04f))

            // ---- Body (bodysuit capsule) ----
            val body = Rect(w * 0.13f, h * 0.18f, w * 0.87f, h * 0.68f)
            // The body is drawn after the limbs, antenna and ears, and before the visor and face,
            // so the face always sits on top of it.
            drawRoundRect(
                brush = Brush.verticalGradient(listOf(VioletTop, VioletBottom), body.top, body.bottom),
                topLeft = body.topLeft, size = body.size,
                cornerRadius = CornerRadius(w * 0.20f, w * 0.20f),
            )
            // head shine
            drawRoundRect(
                color = Color.White.copy(alpha = 0.22f),
                topLeft = Offset(w * 0.22f, h * 0.22f), size = Size(w * 0.22f, h * 0.05f),
                cornerRadius = CornerRadius(w * 0.03f, w * 0.03f),
            )

            // ---- Face visor ----
            val visor = Rect(w * 0.22f, h * 0.29f, w * 0.78f, h * 0.60f)
            drawRoundRect(
                color = ScreenColor, topLeft = visor.topLeft, size = visor.size,
                cornerRadius = CornerRadius(w * 0.13f, w * 0.13f),
            )

            // ---- Eyes ----
            val eyeY = h * 0.42f + (if (mood == MascotMood.Thinking || mood == MascotMood.Waiting) -h * 0.02f else 0f)
            val eyeGap = w * 0.12f
            val eyeStroke = Stroke(width = w * 0.035f, cap = StrokeCap.Round, join = StrokeJoin.Round)
            val lookShift = if (mood == MascotMood.Thinking) w * 0.04f else 0f
            // The eyes sit at cx ± 0.12w; for Thinking both shift 0.04w to the right.
            val eyes = listOf(Offset(cx - eyeGap + lookShift, eyeY), Offset(cx + eyeGap + lookShift, eyeY))

            // Celebrate draws fixed chevrons and ignores blink, so only the other moods blink.
            when (mood) {
                MascotMood.Celebrate -> eyes.forEach { eye ->
                    // happy chevron eyes (^)
                    val p = Path().apply {
                        moveTo(eye.x - w * 0.055f, eye.y + h * 0.02f)
                        lineTo(eye.x, eye.y - h * 0.03f)
                        lineTo(eye.x + w * 0.055f, eye.y + h * 0.02f)
                    }
                    drawPath(p, EyeColor, style = eyeStroke)
                }
                else -> eyes.forEach { eye ->
                    // animated blink: scale the open eye to a line
                    val openH = h * 0.085f * blink
                    // The eye's height is 0.085h·blink, for example 10.2 px open and about 0.8 px
                    // at the 0.08 low point when h = 120. The glint is drawn only while blink is
                    // above 0.5, so it vanishes during the blink.
                    drawRoundRect(EyeColor, topLeft = Offset(eye.x - w * 0.04f, eye.y - openH / 2f), size = Size(w * 0.08f, openH), cornerRadius = CornerRadius(w * 0.04f, w * 0.04f))
                    // glint
                    if (blink > 0.5f) drawCircle(Color.White.copy(alpha = 0.85f), radius = w * 0.014f, center = Offset(eye.x + w * 0.015f, eye.y - openH * 0.22f))
                }
            }

            // mouth
            val mouthY = h * 0.52f
            val mouthStroke = Stroke(width = w * 0.03f, cap = StrokeCap.Round)
            when (mood) {
                // Arc angles run clockwise from the 3 o'clock direction. Sad's sweep from 200° to
                // 340° traces the upper half of the oval, which reads as a frown, while Happy's
                // sweep from 20° to 160° traces the lower half, a smile.
                MascotMood.Sad -> drawArc(EyeColor, 200f, 140f, false, Offset(cx - w * 0.07f, mouthY - h * 0.005f), Size(w * 0.14f, h * 0.07f), style = mouthStroke)
                MascotMood.Celebrate -> {
                    // open smile
                    drawArc(EyeColor, 0f, 180f, true, Offset(cx - w * 0.08f, mouthY - h * 0.045f), Size(w * 0.16f, h * 0.09f))
                }
                MascotMood.Thinking -> {
                    // small "o"
                    drawCircle(EyeColor, radius = w * 0.022f, center = Offset(w * 0.54f, mouthY), style = Stroke(width = w * 0.022f))
                }
                // Waiting uses a narrower, flatter smile arc from 30° to 150°.
                MascotMood.Waiting -> drawArc(EyeColor, 30f, 120f, false, Offset(cx - w * 0.045f, mouthY - h * 0.03f), Size(w * 0.09f, h * 0.05f), style = mouthStroke)
                MascotMood.Happy -> drawArc(EyeColor, 20f, 140f, false, Offset(cx - w * 0.07f, mouthY - h * 0.05f), Size(w * 0.14f, h * 0.08f), style = mouthStroke)
            }
            // blush
            if (mood == MascotMood.Happy || mood == MascotMood.Celebrate) {
                // The blush dots sit at cx ± 0.2w, inside the visor's 0.22w..0.78w span, and only
                // Happy and Celebrate draw them.
                drawCircle(Blush.copy(alpha = 0.75f), radius = w * 0.028f, center = Offset(cx - w * 0.2f, h * 0.5f))
                drawCircle(Blush.copy(alpha = 0.75f), radius = w * 0.028f, center = Offset(cx + w * 0.2f, h * 0.5f))
            }
        }
    }
}
