/*
 * Walks a host app's usual sequence and prints each result: server settings, a chat started with a
 * first message, a byte upload with progress, a message carrying the returned attachment, a short
 * event drain, a session load, then a second client with the same config restoring and ending the
 * chats.
 */
package ai.lormera.sdk.examples

import ai.lormera.sdk.ChatAccessIntent
import ai.lormera.sdk.ClientConfig
import ai.lormera.sdk.LormeraClient
import ai.lormera.sdk.SendMessagePayload
import ai.lormera.sdk.SessionLoadPolicy
import ai.lormera.sdk.StartChatOptions
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays a host app against the engine stand-in of stubs/, printing what comes back. Not a test. */
@RunWith(RobolectricTestRunner::class)
class LormeraExample {
    @Test
    fun run() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        val config = ClientConfig("https://chat.example.test", token = "app-token", userId = "example-user")
        val client = LormeraClient(context, config)
        println("Server configuration: ${client.serverConfig()}")
        val chat = client.startChat(StartChatOptions(SendMessagePayload(text = "Hello, where is my order?")))
        println("Chat started: $chat")
        val receipt = client.uploadAttachment(chat.sessionId, "receipt.txt", "Order #42".toByteArray()) { sent, total ->
            println("Uploaded $sent of $total bytes")
        }
        client.sendMessage(chat.sessionId, SendMessagePayload(text = "My receipt", attachments = listOf(receipt)))
        // events() polls until it is cancelled, so the 500 ms timeout is what ends this step;
        // withTimeoutOrNull then returns null rather than throwing.
        withTimeoutOrNull(500) { client.events().collect { println("Event: $it") } }
        client.loadSession(chat.sessionId, SessionLoadPolicy.CACHE_THEN_NETWORK, ChatAccessIntent.EXPLICIT_NAVIGATION)
            .collect { println("Loaded: $it") }
        println("Active sessions: ${client.activeSessions()}")
        client.close()
        // Built from the same config, so it has the same endpoint, token and user as the client
        // just closed.
        val next = LormeraClient(context, config)
        println("Restored: ${next.restoreActiveChats()}")
        next.endAllSessions()
        next.close()
    }
}
