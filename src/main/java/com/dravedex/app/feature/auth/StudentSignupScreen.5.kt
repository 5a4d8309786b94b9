package com.dravedex.app.feature.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import com.dravedex.app.core.ui.components.CwIcons
import com.dravedex.app.core.ui.components.NoticeCard
import com.dravedex.app.core.ui.theme.CwTheme

// Shows an error notice and/or a success notice; screen readers announce the
// error assertively and the success message politely.
@Composable
private fun Feedback(error: String?, info: String?) {
    val palette = CwTheme.palette
    if (error != null) NoticeCard(error,
        Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Assertive },
        palette.danger, CwIcons.Error)
    // This check is independent of the error check, so both notices can show at once, with the
    // error card placed above the success card.
    if (info != null) NoticeCard(info,
        Modifier.semantics(mergeDescendants = false) { liveRegion = LiveRegionMode.Polite },
        palette.success, CwIcons.CheckCircle)
}

/**
 * Thin pass-through to the privacy feature's shared picker. Every argument is forwarded unchanged.
 */
@Composable
private fun Picker(value: String?, options: List<Pair<String, String>>, error: String?, onChange: (String) -> Unit) {
    com.dravedex.app.feature.privacy.SimplePicker(value, options, error, onChange)
}
