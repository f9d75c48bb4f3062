/*
 * Serializable payload giving why a chat session ended; reason defaults to empty, acw to null.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class ChatSessionEndedPayload(
    val reason: String = "",
    val acw: Acw? = null,
)
