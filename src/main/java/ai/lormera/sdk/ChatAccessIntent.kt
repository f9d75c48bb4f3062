/*
 * Encodes three chat access intents as the bridge integers 0, 1 and 2.
 */
package ai.lormera.sdk

enum class ChatAccessIntent {
    PASSIVE,
    EXPLICIT_NAVIGATION,
    NOTIFICATION;

    internal fun toBridge(): Int = when (this) {
        PASSIVE -> 0
        EXPLICIT_NAVIGATION -> 1
        NOTIFICATION -> 2
    }
}
