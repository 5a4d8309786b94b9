package com.dravedex.app.feature.ai

/** The result of a build request. */
sealed interface BuildOutcome {
    /** @property html the built HTML, or null if none came back. */
    data class Built(
        val message: String,
        val html: String?,
        val used: Int?,
        val limit: Int?,
        /** An optional notice to show with the result. */
        val notice: String? = null,
    ) : BuildOutcome

    /**
     * A failed build; httpCode is null when no HTTP status applies, and limitReached marks that
     * the usage limit stopped the request.
     */
    data class Failed(
        val message: String,
        val httpCode: Int?,
        val limitReached: Boolean = false,
        /** AI use is switched off by the user's consent setting. */
        val aiConsentOff: Boolean = false,
    ) : BuildOutcome

    /** The build continues on the server; [jobId] identifies the job to follow. */
    data class Pending(val jobId: String) : BuildOutcome
}
