/*
 * Keeps one grade's Coderland screen state in a StateFlow, filled by two independent loads. The
 * catalog loads once at construction and again on each loadCatalog call, while progress loads only
 * when refreshProgress is called. Each load writes only its own fields, so a catalog error never
 * clears progress and a progress error never touches chapters.
 */
package com.dravedex.app.feature.coderland

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.feature.learn.CatalogRepository
import com.dravedex.app.feature.learn.CoderlandCatalog
import com.dravedex.app.feature.learn.MyGrade
import com.dravedex.app.feature.learn.ProgressIndex
import com.dravedex.app.feature.learn.ProgressRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Catalog + progress for one Coderland grade screen. */
class CoderlandGradeViewModel(private val grade: Int) : ViewModel() {

    private val _state = MutableStateFlow(CoderlandGradeState())
    val state: StateFlow<CoderlandGradeState> = _state.asStateFlow()

    init {
        // Any exception from MyGrade.set is swallowed, so construction always goes on to load the
        // catalog.
        runCatching { MyGrade.set(grade) }
        loadCatalog()
    }

    fun loadCatalog() {
        // Chapters from an earlier load stay in place while reloading and after a failure; only
        // loading and error change.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val result = CatalogRepository.coderlandCatalog()) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, chapters = result.value.chapters(grade))
                }
                is ApiResult.Failure ->
                    _state.update { it.copy(loading = false, error = result.message) }
            }
        }
    }

    /** Reloads the user's progress into the state. */
    fun refreshProgress() {
        viewModelScope.launch {
            // A success clears an earlier progressError, while a failure keeps the last loaded
            // progress.
            when (val result = ProgressRepository.load()) {
                is ApiResult.Success -> _state.update {
                    it.copy(progress = ProgressIndex(result.value), progressError = null)
                }
                is ApiResult.Failure -> _state.update { it.copy(progressError = result.message) }
            }
        }
    }
}
