package com.dravedex.app.feature.learn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Learn hub: owns its render state.
 *
 * The hub needs both the Learn catalog and the Coderland catalog, fetched one after the
 * other from [CatalogRepository]. The initial state already carries a best-effort read of
 * [MyGrade], and construction kicks off the initial load.
 */
internal class LearnViewModel : ViewModel() {

    /**
     * A failing MyGrade.get() is turned into null here, so constructing the ViewModel never throws
     * on a grade read.
     */
    private val _state = MutableStateFlow(LearnUiState(myGrade = runCatching { MyGrade.get() }.getOrNull()))
    val state: StateFlow<LearnUiState> = _state.asStateFlow()

    init {
        load()
    }

    /**
     * (Re)loads both catalogs. Entry shows the loading state; once the calls resolve, the
     * catalogs are replaced in one state update. An error is only shown when neither
     * catalog has a value. [force] is passed through to the repository.
     */
    fun load(force: Boolean = false) {
        // Error is cleared and the grade is re-read before the fetch. Existing catalogs stay in
        // state, so a reload keeps showing old content.
        _state.update {
            it.copy(
                loading = true,
                error = null,
                myGrade = runCatching { MyGrade.get() }.getOrNull(),
            )
        }
        viewModelScope.launch {
            // The two calls run one after the other in the same coroutine, so Coderland waits for
            // Learn to finish.
            val learn = CatalogRepository.learnCatalog(forceRefresh = force)
            val coderland = CatalogRepository.coderlandCatalog(forceRefresh = force)
            _state.update { current ->
                val error = when {
                    // If either catalog loaded, error stays null. When both fail, Learn's error
                    // message is preferred, then the generic text.
                    learn.valueOrNull != null || coderland.valueOrNull != null ->
                        null // at least one renders — a partial hub beats a dead screen
                    else -> learn.errorOrNull?.message
                        ?: "Something went wrong. Please try again."
                }
                // Both catalogs are overwritten, so a failed one becomes null even if an earlier
                // load had succeeded.
                current.copy(
                    loading = false,
                    error = error,
                    learn = learn.valueOrNull,
                    coderland = coderland.valueOrNull,
                )
            }
        }
    }
}
