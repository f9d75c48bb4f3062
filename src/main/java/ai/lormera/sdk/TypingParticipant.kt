/*
 * Serializable participant record; userId and userName default to null, so either may be absent,
 * while the role and audience are required.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class TypingParticipant(
    val participantId: String,
    val role: MessageRole,
    val userId: String? = null,
    val userName: String? = null,
    val audience: MessageAudience,
)
