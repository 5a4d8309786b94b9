/*
 * Screen state for one grade: catalog load status, its band, and progress with a separate error.
 */
package com.dravedex.app.feature.learn

data class GradeUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val band: CatalogBand? = null,
    val progress: ProgressIndex = ProgressIndex.Empty,
    val progressError: String? = null,
)
