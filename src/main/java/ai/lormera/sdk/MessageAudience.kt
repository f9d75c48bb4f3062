package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Who sees a message: everyone, or only the agents' side. */
@Serializable
enum class MessageAudience { @SerialName("all") ALL, @SerialName("internal") INTERNAL }
