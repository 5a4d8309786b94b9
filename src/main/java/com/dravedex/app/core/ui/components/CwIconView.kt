package com.dravedex.app.core.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Loads a vector drawable as an [ImageVector] for use with `Icon`/`IconButton`. */
@Composable
fun CwIcon.vector(): ImageVector = ImageVector.vectorResource(id = res)

/** Convenience: render a [CwIcon] at a uniform size + tint. */
@Composable
fun CwIconView(
    icon: CwIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    size: Dp = 24.dp,
) {
    // Size is applied after the caller's modifier, so a size set in modifier is overridden by the
    // size parameter. With the default of 24, every icon is 24 by 24 unless size is passed. A null
    // contentDescription leaves the icon out of accessibility services.
    Icon(
        imageVector = icon.vector(),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        tint = tint,
    )
}

/** Material's [Icon] for a [CwIcon]. */
@Composable
fun Icon(
    icon: CwIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(imageVector = icon.vector(), contentDescription = contentDescription, modifier = modifier, tint = tint)
}
