/*
 * Message statuses, serialized as "sending", "delivered" and "failed".
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MessageStatus { @SerialName("sending") SENDING, @SerialName("delivered") DELIVERED, @SerialName("failed") FAILED }
