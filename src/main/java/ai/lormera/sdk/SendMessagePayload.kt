package ai.lormera.sdk

import kotlinx.serialization.Serializable

/**
 * Payload of a message to be sent.
 *
 * @property metadata optional [MessageMetadata], serialized with [MessageMetadataSerializer].
 */
@Serializable
data class SendMessagePayload(
    val text: String? = null,
    val html: String? = null,
    val attachments: List<Attachment> = emptyList(),
    val value: String? = null,
    val galleryLabel: String? = null,
    @Serializable(with = MessageMetadataSerializer::class)
    val metadata: MessageMetadata? = null,
)
