/*
 * Serializable enum naming who controls a session, written as "ai" or "user".
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SessionControl {
    @SerialName("ai")
    AI,

    @SerialName("user")
    USER;

    companion object {
        /**
         * Bridge value 1 maps to USER; every other integer, including 0, maps to AI.
         */
        fun fromBridge(value: Int): SessionControl = if (value == 1) USER else AI
    }
}
