/*
 * Holds one grade's screen state in a single StateFlow: construction records the grade and starts
 * a catalog load, while progress is filled only when refreshProgress is called. Each load runs in
 * viewModelScope and merges its result into the current state with update, so the catalog and
 * progress results don't overwrite each other's fields.
 */
package com.dravedex.app.feature.learn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.core.net.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the catalog band and progress for a single grade. */
class LearnGradeViewModel(private val grade: Int) : ViewModel() {

    private val _state = MutableStateFlow(GradeUiState())
    val state: StateFlow<GradeUiState> = _state.asStateFlow()

    init {
        // Remember this grade; failures are ignored.
        runCatching { MyGrade.set(grade) }
        loadCatalog()
    }

    fun loadCatalog() {
        // Clearing the error first means a retry after a failure shows the spinner without the old
        // message.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val r = CatalogRepository.learnCatalog()) {
                is ApiResult.Success -> {
                    // A successful fetch with no band for this grade is reported as an error
                    // rather than an empty screen.
                    val band = r.value.band(grade)
                    _state.update {
                        it.copy(
                            loading = false,
                            band = band,
                            error = if (band == null) "Grade $grade isn't available yet." else null,
                        )
                    }
                }
                is ApiResult.Failure -> _state.update { it.copy(loading = false, error = r.message) }
            }
        }
    }

    /**
     * Leaves loading untouched, so a progress refresh never shows the catalog spinner.
     */
    fun refreshProgress() {
        viewModelScope.launch {
            when (val r = ProgressRepository.load()) {
                is ApiResult.Success -> _state.update {
                    it.copy(progress = ProgressIndex(r.value), progressError = null)
                }
                is ApiResult.Failure -> _state.update {
                    // Kept separate from the catalog error so the band stays visible.
                    it.copy(progressError = r.message)
                }
            }
        }
    }
}
