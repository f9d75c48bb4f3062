/*
 * Pairs a session identifier with its Channel, compared by value as a data class.
 */
package ai.lormera.sdk

data class ActiveSession(
    val sessionId: String,
    val channel: Channel,
)
