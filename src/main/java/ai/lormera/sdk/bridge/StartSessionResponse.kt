package ai.lormera.sdk.bridge

/** The session id, URL and token of a started session. */
data class StartSessionResponse(val sessionId: String, val url: String, val token: String)
