package ai.lormera.sdk

/**
 * Outcome of restoring a single session.
 */
enum class RestoreStatus {
    CONNECTED,

    ALREADY_CONNECTED,

    ACTIVE_ELSEWHERE,

    NO_LONGER_ACTIVE,

    /**
     * Any failure detail travels in RestoreResult.error, not here.
     */
    FAILED,
}
