package com.dravedex.app.core.ui.components

import kotlin.jvm.JvmInline

/**
 * Named handle for an icon resource.
 */
@JvmInline
value class CwIcon(val res: Int)
