package ai.lormera.sdk

import kotlinx.serialization.Serializable

/**
 * A transcript message. Only id and role are required; [createdAt] is in epoch milliseconds.
 */
@Serializable
data class Message(
    val id: String,
    val role: MessageRole,
    val text: String? = null,
    val html: String? = null,
    val attachments: List<Attachment> = emptyList(),
    val cards: List<MessageCard> = emptyList(),
    val state: MessageState = MessageState.COMPLETED,
    val status: MessageStatus = MessageStatus.DELIVERED,
    @Serializable(with = MessageMetadataSerializer::class)
    val metadata: MessageMetadata? = null,
    val createdAt: Long = 0,
)
