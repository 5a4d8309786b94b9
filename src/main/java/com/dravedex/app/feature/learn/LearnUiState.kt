package com.dravedex.app.feature.learn

/**
 * One render-ready snapshot of the Learn hub.
 *
 * The Learn surface loads two catalogs — the Learn catalog and the Coderland catalog.
 * An error is only set when neither of them could be loaded.
 *
 * [myGrade] is synchronous session data (MyGrade) read without a suspending call, so it
 * is available before the catalog fetch resolves.
 */
internal data class LearnUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val learn: LearnCatalog? = null,
    val coderland: CoderlandCatalog? = null,
    val myGrade: Int? = null,
)
