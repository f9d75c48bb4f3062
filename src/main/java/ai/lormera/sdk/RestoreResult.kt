package ai.lormera.sdk

/**
 * Per-session result of a restore attempt.
 *
 * @property error message describing the failure, if any.
 */
data class RestoreResult(
    val sessionId: String,
    val status: RestoreStatus,
    val error: String? = null,
)
