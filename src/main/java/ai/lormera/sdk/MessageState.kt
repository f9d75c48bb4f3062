/*
 * Message states, serialized as "streaming" and "completed".
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MessageState { @SerialName("streaming") STREAMING, @SerialName("completed") COMPLETED }
