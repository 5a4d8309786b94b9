package com.dravedex.app.feature.lms

/** Load state: loading, ready with data, or failed with a message. */
sealed interface Load<out T> {
    /**
     * Loading and Error carry no data, so they are typed Nothing and fit any Load<T>.
     */
    data object Loading : Load<Nothing>
    data class Ready<T>(val data: T) : Load<T>
    data class Error(val message: String) : Load<Nothing>
}
