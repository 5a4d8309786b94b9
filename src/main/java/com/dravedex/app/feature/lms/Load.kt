package com.dravedex.app.feature.lms

import com.dravedex.app.core.net.ApiResult

/** Load state: loading, ready with data, or failed with a message. */
sealed interface Load<out T> {
    /**
     * Loading and Error carry no data, so they are typed Nothing and fit any Load<T>.
     */
    data object Loading : Load<Nothing>
    data class Ready<T>(val data: T) : Load<T>
    data class Error(val message: String) : Load<Nothing>
}

/** The call's outcome as a screen state: its value, or its failure's message. */
fun <T> ApiResult<T>.toLoad(): Load<T> = when (this) {
    is ApiResult.Success -> Load.Ready(value)
    is ApiResult.Failure -> Load.Error(message)
}
