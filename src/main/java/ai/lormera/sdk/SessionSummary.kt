package ai.lormera.sdk

import kotlinx.serialization.Serializable

/** One entry of a [SessionsSnapshot]; [lastMessage] is null for a session without messages. */
@Serializable
data class SessionSummary(
    val sessionId: String,
    val channel: Channel,
    val lastMessage: Message? = null,
)
