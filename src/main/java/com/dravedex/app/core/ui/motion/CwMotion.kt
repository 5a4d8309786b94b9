/*
 * Shared animation timings in milliseconds and spring factories; NavMotion builds its tweens from
 * SHORT and MEDIUM, snappy settles without overshoot and bouncy overshoots at a softer stiffness.
 */
package com.dravedex.app.core.ui.motion

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring

/**
 * Named motion presets: durations in milliseconds and spring specs.
 */
object CwMotion {
    const val SHORT = 180
    const val MEDIUM = 280
    const val LONG = 420

    fun <T> snappy(): SpringSpec<T> =
        spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium)

    fun <T> bouncy(): SpringSpec<T> =
        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow)
}
