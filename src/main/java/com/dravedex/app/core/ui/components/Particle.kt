package com.dravedex.app.core.ui.components

import androidx.compose.ui.graphics.Color

/**
 * This is private to its file, so nothing outside Particle.kt can build or read one.
 */
private data class Particle(
    val angle: Float,
    val speed: Float,
    val spin: Float,
    val color: Color,
    val w: Float,
    val h: Float,
    val round: Boolean,
    val drift: Float,
)
