/*
 * Maps output routes to and from the integers the bridge uses.
 */
package ai.lormera.sdk

enum class AudioOutputRoute {
    AUTOMATIC,
    SPEAKER,
    BLUETOOTH;

    internal fun toBridge(): Int = when (this) {
        AUTOMATIC -> 0
        SPEAKER -> 1
        BLUETOOTH -> 2
    }

    companion object {
        /**
         * Any value other than 1 or 2, for example 7, falls back to AUTOMATIC.
         */
        fun fromBridge(value: Int): AudioOutputRoute = when (value) {
            1 -> SPEAKER
            2 -> BLUETOOTH
            else -> AUTOMATIC
        }
    }
}
