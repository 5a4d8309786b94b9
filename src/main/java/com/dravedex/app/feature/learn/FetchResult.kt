package com.dravedex.app.feature.learn

/** Outcome of a conditional fetch: a fresh body or not modified. */
sealed interface FetchResult {
    /**
     * etag is null when the response carried none, so no later conditional request can be made.
     */
    data class Body(val text: String, val etag: String?) : FetchResult
    data object NotModified : FetchResult
}
