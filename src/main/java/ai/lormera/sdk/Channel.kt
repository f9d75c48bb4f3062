/*
 * Names the two conversation channels and parses their lowercase wire strings.
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Channel {
    @SerialName("chat")
    CHAT,
    @SerialName("voice")
    VOICE;

    companion object {
        /**
         * Matching is case-sensitive, so "Chat" throws SessionException rather than falling back
         * as AudioOutputRoute does.
         */
        fun fromWire(value: String): Channel = when (value) {
            "chat" -> CHAT
            "voice" -> VOICE
            else -> throw SessionException(8, 0, null, "unknown channel: $value")
        }
    }
}
