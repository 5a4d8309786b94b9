package com.dravedex.app.feature.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.dravedex.app.core.ui.premium.RobotArt

/**
 * Holds one shared lambda instance, so the banner content is not rebuilt each recomposition.
 */
object ComposableSingletonsHomeScreen {
    /** Robot artwork shown inside the home screen's navy banner. */
    internal val bannerRobot: @Composable BoxScope.() -> Unit = {
        RobotArt(60.dp)
    }
}
