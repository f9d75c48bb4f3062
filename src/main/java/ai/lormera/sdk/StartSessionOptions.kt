package ai.lormera.sdk

/** Options for creating a new session. */
public data class StartSessionOptions(
    val channel: Channel,
    val sessionId: String? = null,
    val data: String? = null
)
