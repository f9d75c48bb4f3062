/*
 * Message roles, each serialized under a lowercase name such as "ai" or "external".
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MessageRole { @SerialName("ai") AI, @SerialName("external") EXTERNAL, @SerialName("user") USER, @SerialName("system") SYSTEM }
