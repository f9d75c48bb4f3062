/*
 * Serializable record of a session's messages and its controller; missing fields decode to an
 * empty list and AI.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class SessionHistory(
    val history: List<Message> = emptyList(),
    val control: SessionControl = SessionControl.AI,
)
