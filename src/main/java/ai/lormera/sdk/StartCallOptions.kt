package ai.lormera.sdk

/**
 * Options for starting a call. Every field is optional and defaults to null.
 */
data class StartCallOptions(
    /** Caller-supplied session id, or null. */
    val sessionId: String? = null,
    /** Optional custom data for the session. */
    val data: String? = null,
)
