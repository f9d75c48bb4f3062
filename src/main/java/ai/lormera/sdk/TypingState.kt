/*
 * Serializable wrapper holding the list of typing participants; the list defaults to empty when it
 * is omitted.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class TypingState(
    val participants: List<TypingParticipant> = emptyList(),
)
