package ai.lormera.sdk

/** Result of starting a session. */
data class StartSessionResponse(
    /** The session's id. */
    val sessionId: String,
    /** URL to connect to for the session. */
    val url: String,
    /** Access token for the session. */
    val token: String,
)
