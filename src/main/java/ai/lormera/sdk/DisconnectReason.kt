package ai.lormera.sdk

enum class DisconnectReason {
    UNKNOWN,
    CLIENT_INITIATED,
    SERVER_INITIATED,
    NETWORK_ERROR;

    companion object {
        /**
         * Unknown bridge values fall back to UNKNOWN, so this never throws.
         */
        fun fromBridge(value: Int): DisconnectReason = when (value) {
            1 -> CLIENT_INITIATED
            2 -> SERVER_INITIATED
            3 -> NETWORK_ERROR
            else -> UNKNOWN
        }
    }
}
