/*
 * Converts MessageMetadata to and from a JSON object with an optional string "audience" field, and
 * throws for any non-JSON format. Decoding maps "all" and "internal" to MessageAudience values and
 * treats an empty string as no audience. Encoding writes the field only when an audience is set.
 */
package ai.lormera.sdk

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

object MessageMetadataSerializer : KSerializer<MessageMetadata> {
    /**
     * The descriptor declares no elements, because both directions read or write a whole JSON
     * element rather than encoding field by field.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.lormera.sdk.MessageMetadata")

    override fun deserialize(decoder: Decoder): MessageMetadata {
        val input = decoder as? JsonDecoder
            ?: throw SerializationException("MessageMetadata supports JSON only")
        val value = input.decodeJsonElement() as? JsonObject
            ?: throw SerializationException("message metadata must be an object")
        // A missing or JSON null audience returns early with default metadata; a number, boolean,
        // array or object is rejected rather than coerced to text.
        val audience = when (val raw = value["audience"]) {
            null, JsonNull -> return MessageMetadata()
            is JsonPrimitive -> raw.takeIf { it.isString }?.content ?: throw SerializationException("message metadata audience must be a string")
            else -> throw SerializationException("message metadata audience must be a string")
        }
        // Matching is case-sensitive: {"audience":""} yields a null audience, while "ALL" throws
        // as unknown.
        return MessageMetadata(
            audience = when (audience) {
                "" -> null
                "all" -> MessageAudience.ALL
                "internal" -> MessageAudience.INTERNAL
                else -> throw SerializationException("unknown message audience: $audience")
            }
        )
    }

    override fun serialize(encoder: Encoder, value: MessageMetadata) {
        val output = encoder as? JsonEncoder
            ?: throw SerializationException("MessageMetadata supports JSON only")
        output.encodeJsonElement(
            buildJsonObject {
                // When the audience is null the output is {}, which decodes through the
                // early-return path above.
                value.audience?.let { audience ->
                    put("audience", JsonPrimitive(if (audience == MessageAudience.ALL) "all" else "internal"))
                }
            }
        )
    }
}
