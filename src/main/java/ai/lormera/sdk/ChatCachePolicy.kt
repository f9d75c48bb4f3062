/*
 * Two-value switch for chat caching, with no bridge mapping of its own.
 */
package ai.lormera.sdk

enum class ChatCachePolicy {
    ENABLED,
    DISABLED,
}
