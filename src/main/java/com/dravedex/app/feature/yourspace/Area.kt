package com.dravedex.app.feature.yourspace

/**
 * Private to this file, so it cannot be shared with StaffArea or other screens.
 */
private data class Area(val emoji: String, val title: String, val caption: String, val hash: String)
