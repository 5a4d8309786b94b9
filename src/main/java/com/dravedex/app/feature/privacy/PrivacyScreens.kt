package com.dravedex.app.feature.privacy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dravedex.app.core.ui.components.CwIconView
import com.dravedex.app.core.ui.components.CwIcons

/**
 * Lambda has RowScope receiver, so it must be placed inside a Row-based slot such as a button's
 * content.
 */
private val shareInsteadContent: @Composable RowScope.() -> Unit = {
    CwIconView(CwIcons.Share, null, size = 18.dp)
    Spacer(Modifier.width(6.dp))
    Text("Share instead")
}

/**
 * Plain content lambda with no receiver, usable in any composable slot like a text field label.
 */
private val describeRequestContent: @Composable () -> Unit = {
    Text("Describe your request")
}
