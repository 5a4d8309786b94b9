/*
 * Loads progress from ProgressRepository into a StateFlow on construction and on each refresh
 * call. Each call first sets the flags and clears the error, then a viewModelScope coroutine
 * writes the ProgressIndex or the failure message.
 */
package com.dravedex.app.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravedex.app.core.net.ApiResult
import com.dravedex.app.feature.learn.ProgressIndex
import com.dravedex.app.feature.learn.ProgressRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    private val _state = MutableStateFlow(ProgressUiState())
    val state: StateFlow<ProgressUiState> = _state.asStateFlow()

    init {
        refresh(initial = true)
    }

    fun refresh(initial: Boolean = false) {
        // An initial call sets loading only before the first success and leaves refreshing false;
        // a manual refresh sets refreshing and clears loading.
        _state.update { it.copy(loading = initial && !it.loadedOnce, refreshing = !initial, error = null) }
        viewModelScope.launch {
            when (val result = ProgressRepository.load()) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, refreshing = false, progress = ProgressIndex(result.value), loadedOnce = true)
                }
                is ApiResult.Failure -> _state.update {
                    // A failure keeps the last progress and loadedOnce.
                    it.copy(loading = false, refreshing = false, error = result.message)
                }
            }
        }
    }
}
