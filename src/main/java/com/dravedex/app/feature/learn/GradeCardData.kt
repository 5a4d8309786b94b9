package com.dravedex.app.feature.learn

import androidx.compose.ui.graphics.Color

/**
 * One class-grade card on the learn screen.
 * [isMine] marks a grade that belongs to the signed-in user.
 */
data class GradeCardData(
    val grade: Int,
    val icon: String,
    val title: String,
    val subtitle: String,
    val tag: String,
    val color: Color,
    val isMine: Boolean,
)
