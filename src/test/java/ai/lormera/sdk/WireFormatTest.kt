/*
 * Checks the JSON wire form of the models and the integer and string codes the bridge uses, on the
 * plain JVM without Robolectric or the engine. It covers which audience values the metadata
 * serializer accepts and rejects, the models' key names and defaults, and both directions of the
 * enum mappings, including where unknown codes fall back and where they throw.
 */
package ai.lormera.sdk

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class WireFormatTest {
    /**
     * The default Json: unknown keys are errors and fields at their default value are not encoded,
     * which is why the empty MessageMetadata writes {}.
     */
    private val json = Json

    private fun metadata(audience: String) =
        json.decodeFromString(MessageMetadataSerializer, """{"audience":$audience}""").audience

    @Test
    fun metadataAudienceIsReadAndWrittenAsItsWireName() {
        assertEquals(MessageAudience.ALL, metadata("\"all\""))
        assertEquals(MessageAudience.INTERNAL, metadata("\"internal\""))
        // An empty audience string and JSON null both read as no audience, while a number, an
        // unknown name or a non-object throws.
        assertNull(metadata("\"\""))
        assertNull(metadata("null"))
        assertThrows(SerializationException::class.java) { metadata("1") }
        assertThrows(SerializationException::class.java) { metadata("\"everyone\"") }
        assertThrows(SerializationException::class.java) { json.decodeFromString(MessageMetadataSerializer, "[]") }
        assertEquals("""{"audience":"internal"}""", json.encodeToString(MessageMetadata(MessageAudience.INTERNAL)))
        assertEquals("{}", json.encodeToString(MessageMetadata()))
        val payload = SendMessagePayload(text = "hi", metadata = MessageMetadata(MessageAudience.ALL))
        assertEquals("""{"text":"hi","metadata":{"audience":"all"}}""", json.encodeToString(payload))
    }

    @Test
    fun modelsUseTheirWireKeysAndDefaults() {
        assertEquals("""{"label":"Yes","type":"postback"}""", json.encodeToString(MessageButton("Yes", buttonType = "postback")))
        assertEquals(Attachment(), json.decodeFromString<Attachment>("{}"))
        assertEquals(SessionHistory(), json.decodeFromString<SessionHistory>("{}"))
        assertEquals(Message("m1", MessageRole.EXTERNAL), json.decodeFromString<Message>("""{"id":"m1","role":"external"}"""))
        // Contact needs more than an id, so this decode throws.
        assertThrows(SerializationException::class.java) { json.decodeFromString<Contact>("""{"id":"c1"}""") }
        assertEquals("""{"bytesUploaded":5}""", json.encodeToString(UploadProgress(5)))
        val summary = SessionSummary("s1", Channel.VOICE, Message("m1", MessageRole.AI, state = MessageState.STREAMING))
        // A summary with a nested message survives a round trip through encode and decode.
        assertEquals(summary, json.decodeFromString<SessionSummary>(json.encodeToString(summary)))
    }

    @Test
    fun bridgeCodesMapBothWaysAndFallBack() {
        assertEquals(Channel.VOICE, Channel.fromWire("voice"))
        // An unknown channel name throws SessionException instead of falling back.
        assertThrows(SessionException::class.java) { Channel.fromWire("video") }
        AudioOutputRoute.entries.forEach { assertEquals(it, AudioOutputRoute.fromBridge(it.toBridge())) }
        // Out-of-range codes fall back: route 9 to AUTOMATIC and reason -1 to UNKNOWN.
        assertEquals(AudioOutputRoute.AUTOMATIC, AudioOutputRoute.fromBridge(9))
        assertEquals(SessionControl.USER, SessionControl.fromBridge(1))
        assertEquals(SessionControl.AI, SessionControl.fromBridge(7))
        assertEquals(DisconnectReason.NETWORK_ERROR, DisconnectReason.fromBridge(3))
        assertEquals(DisconnectReason.UNKNOWN, DisconnectReason.fromBridge(-1))
        assertEquals(listOf(0, 1, 2), ChatAccessIntent.entries.map { it.toBridge() })
        assertEquals(listOf(0, 1, 2), SessionLoadPolicy.entries.map { it.toBridge() })
        assertEquals(1, Platform.MOBILE.toBridge())
        assertEquals(RestoreStatus.NO_LONGER_ACTIVE, restoreStatus(3))
        assertEquals(RestoreStatus.FAILED, restoreStatus(4))
    }
}
