package ai.lormera.sdk

import ai.lormera.sdk.stubs.ShadowSessionBridge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LormeraClientTest {
    private fun client(user: String = "user-1") =
        LormeraClient(RuntimeEnvironment.getApplication(), ClientConfig("https://chat.example.test", "tok", user))

    @Test
    fun serverConfigComesFromTheServerSettings() {
        val client = client()
        val config = client.serverConfig()
        assertEquals("Hi! How can we help you today?", config.startMessage)
        assertEquals(true, config.multipleChannels && config.isChatEnabled && config.isCallEnabled)
        assertEquals(AttachmentRule(true, 10485760), config.attachmentPolicy.images)
        assertEquals(AttachmentRule(false, 0), config.attachmentPolicy.videos)
        val saved = ShadowSessionBridge.settings.clone() as java.util.Properties
        try {
            ShadowSessionBridge.settings.keys.removeIf { it.toString().startsWith("attachments.") }
            assertEquals(AttachmentPolicy.DISABLED, client.serverConfig().attachmentPolicy)
        } finally {
            ShadowSessionBridge.settings.putAll(saved)
        }
        client.close()
    }
}
