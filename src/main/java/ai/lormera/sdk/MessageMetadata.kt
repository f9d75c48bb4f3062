/*
 * Metadata holding an optional audience, encoded by MessageMetadataSerializer instead of the
 * generated serializer.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable(with = MessageMetadataSerializer::class)
data class MessageMetadata(
    val audience: MessageAudience? = null
)
