package ai.lormera.sdk

/**
 * Options for starting a chat.
 */
data class StartChatOptions(
    /** First message body — **required**. */
    val firstMessage: SendMessagePayload,
    /** Caller-supplied session id, or null. */
    val sessionId: String? = null,
    /** Optional custom data for the session. */
    val data: String? = null,
)
