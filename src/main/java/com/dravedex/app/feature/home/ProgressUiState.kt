/*
 * Snapshot of home progress; it starts as loading with ProgressIndex.Empty until a successful load
 * sets loadedOnce.
 */
package com.dravedex.app.feature.home

import com.dravedex.app.feature.learn.ProgressIndex

data class ProgressUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
    val progress: ProgressIndex = ProgressIndex.Empty,
    val loadedOnce: Boolean = false,
)
