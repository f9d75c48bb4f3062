/*
 * Immutable value holding the server's start message, channel and chat/call flags, and attachment
 * policy.
 */
package ai.lormera.sdk

data class ServerConfig(
    val startMessage: String,
    val multipleChannels: Boolean,
    val isChatEnabled: Boolean,
    val isCallEnabled: Boolean,
    val attachmentPolicy: AttachmentPolicy,
)
