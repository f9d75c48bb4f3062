package ai.lormera.sdk

/** Input to join an existing session. */
public data class JoinSessionInput(
    val channel: Channel,
    val sessionId: String,
    val url: String,
    val token: String
)
