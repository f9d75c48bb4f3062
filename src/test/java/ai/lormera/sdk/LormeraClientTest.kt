/*
 * Exercises the client end to end under Robolectric against the shadow engine, which keeps
 * settings, sessions, loaders and per-client event queues in shared static maps. Each test starts
 * chats or calls and drains the events they produce, so that later reads see only new ones. It
 * then asserts on returned values, decoded events, cache files or the shadow's tables. Event reads
 * go through a bounded helper, so a missing event fails the test instead of hanging it.
 */
package ai.lormera.sdk

import ai.lormera.sdk.stubs.ShadowSessionBridge
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
class LormeraClientTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same path the client builds from the cache dir, so the tests can inspect its files.
     */
    private val cacheRoot = File(app.cacheDir, "lormera-chat-cache")

    private fun client(user: String = "user-1", cache: ChatCachePolicy = ChatCachePolicy.ENABLED) =
        LormeraClient(app, ClientConfig("https://chat.example.test", "tok", user, chatCachePolicy = cache))

    /**
     * take(n) stops the otherwise endless polling flow after n events; the 5 s timeout turns a
     * missing event into a failure.
     */
    private suspend fun LormeraClient.events(n: Int) = withTimeout(5000) { events().take(n).toList() }

    private suspend fun LormeraClient.chat(text: String = "Hello") =
        startChat(StartChatOptions(SendMessagePayload(text = text))).sessionId

    private suspend fun LormeraClient.load(id: String, policy: SessionLoadPolicy) =
        loadSession(id, policy, ChatAccessIntent.EXPLICIT_NAVIGATION).toList()

    @Test
    fun serverConfigComesFromTheServerSettings() = runBlocking<Unit> {
        val client = client()
        val config = client.serverConfig()
        assertEquals("Hi! How can we help you today?", config.startMessage)
        assertTrue(config.multipleChannels && config.isChatEnabled && config.isCallEnabled)
        assertEquals(AttachmentRule(true, 10485760), config.attachmentPolicy.images)
        assertEquals(AttachmentRule(false, 0), config.attachmentPolicy.videos)
        // settings is one shared Properties object, so it is copied first and restored in finally
        // for the tests that follow.
        val saved = ShadowSessionBridge.settings.clone() as java.util.Properties
        try {
            // With every attachments key gone, the shadow returns no policy, which serverConfig
            // maps to DISABLED.
            ShadowSessionBridge.settings.keys.removeIf { it.toString().startsWith("attachments.") }
            assertEquals(AttachmentPolicy.DISABLED, client.serverConfig().attachmentPolicy)
        } finally {
            ShadowSessionBridge.settings.putAll(saved)
        }
    }

    @Test
    fun startChatSendsTheFirstMessage() = runBlocking<Unit> {
        val client = client()
        val started = client.startChat(StartChatOptions(SendMessagePayload(text = "Hello"), "chat-1"))
        assertEquals("https://chat.example.test/sessions/chat-1", started.url)
        // startChat queues connected when the session opens and message_added when the first
        // message is posted, in that order.
        val (connected, added) = client.events(2)
        assertEquals(ClientEvent.Connected("chat-1"), connected)
        assertEquals("Hello", (added as ClientEvent.MessageAdded).message.text)
    }

    @Test
    fun startCallAndListActiveSessions() = runBlocking<Unit> {
        val client = client()
        val chat = client.chat()
        val call = client.startCall(StartCallOptions())
        assertTrue(call.token.isNotEmpty())
        assertEquals(listOf(ActiveSession(chat, Channel.CHAT), ActiveSession(call.sessionId, Channel.VOICE)), client.activeSessions())
    }

    @Test
    fun sendMessageCarriesItsAudience() = runBlocking<Unit> {
        val client = client()
        val id = client.chat()
        client.events(2)
        client.sendMessage(id, SendMessagePayload(text = "note", metadata = MessageMetadata(MessageAudience.INTERNAL)))
        val message = (client.events(1).single() as ClientEvent.MessageAdded).message
        assertEquals(MessageAudience.INTERNAL, message.metadata?.audience)
        // An unknown id makes the shadow throw SessionException from sendMessage, and the client
        // lets it propagate.
        assertTrue(runCatching { client.sendMessage("nope", SendMessagePayload("x")) }.exceptionOrNull() is SessionException)
    }

    @Test
    fun uploadsFromBytesAndUriReportProgressAndDropTheTempFile() = runBlocking<Unit> {
        val client = client()
        val id = client.chat()
        val progress = mutableListOf<Long>()
        val bytes = ByteArray(40_000) { it.toByte() }
        // The shadow reads 16 KiB at a time, so 40,000 bytes report 16,384, 32,768 and 40,000; the
        // last value equals the size.
        val attachment = client.uploadAttachment(id, "report.pdf", bytes) { done, _ -> progress += done }
        assertEquals("application/pdf", attachment.contentType)
        assertEquals(40_000L, progress.last())
        val source = File(app.filesDir, "photo.png").apply { writeBytes(bytes) }
        assertEquals("photo.png", client.uploadAttachment(id, "photo.png", Uri.fromFile(source)).name)
        val missing = Uri.fromFile(File(app.filesDir, "gone.png"))
        // Copying a missing Uri throws before the upload starts, and the caller sees a
        // FileNotFoundException.
        assertTrue(runCatching { client.uploadAttachment(id, "gone.png", missing) }.exceptionOrNull() is java.io.FileNotFoundException)
        // None of the three attempts leaves an upload- file in the cache dir, the failed one
        // included.
        assertTrue(app.cacheDir.list { _, name -> name.startsWith("upload-") }!!.isEmpty())
    }

    @Test
    fun everyEventKindIsDecoded() = runBlocking<Unit> {
        val client = client()
        val s = client.chat()
        client.events(2)
        val message = """{"id":"m9","role":"ai","text":"Hi"}"""
        // Thirteen events are queued behind the two already drained. a_future_kind decodes to null
        // and is dropped, which leaves the twelve expected below, in queue order.
        listOf(
            "message_updated" to """{"id":"m9","message":$message}""",
            "session_updated" to """{"newSessionId":"s2"}""",
            "control_updated" to """{"control":1}""",
            "typing" to """{"state":{"participants":[{"participantId":"p1","role":"external","audience":"all"}]}}""",
            "chat_session_ended" to """{"reason":"agent_left","acw":{"enabled":true}}""",
            "a_future_kind" to "{}",
            "reconnecting" to """{"attempt":2,"reason":3}""",
            "reconnected" to "{}",
            "peer_attached" to """{"peerEndpointId":"e1","alias":7}""",
            "peer_detached" to """{"peerEndpointId":"e1","alias":7}""",
            "disconnected" to """{"reason":2}""",
            "call_error" to """{"message":"busy"}""",
            "audio_route_changed" to """{"route":1}""",
        ).forEach { (type, fields) -> ShadowSessionBridge.queue(s, type, Json.parseToJsonElement(fields).jsonObject) }
        val participant = TypingParticipant("p1", MessageRole.EXTERNAL, audience = MessageAudience.ALL)
        // The codes map as asserted: control 1 is USER, reason 3 is NETWORK_ERROR, reason 2 is
        // SERVER_INITIATED and route 1 is SPEAKER.
        assertEquals(listOf(
            ClientEvent.MessageUpdated(s, "m9", Message("m9", MessageRole.AI, "Hi")),
            ClientEvent.SessionUpdated(s, "s2"),
            ClientEvent.ControlUpdated(s, SessionControl.USER),
            ClientEvent.Typing(s, TypingState(listOf(participant))),
            ClientEvent.ChatSessionEnded(s, "agent_left", Acw(enabled = true)),
            ClientEvent.Reconnecting(s, 2, DisconnectReason.NETWORK_ERROR),
            ClientEvent.Reconnected(s),
            ClientEvent.PeerAttached(s, "e1", 7),
            ClientEvent.PeerDetached(s, "e1", 7),
            ClientEvent.Disconnected(s, DisconnectReason.SERVER_INITIATED),
            ClientEvent.CallError(s, "busy"),
            ClientEvent.AudioRouteChanged(s, AudioOutputRoute.SPEAKER),
        ), client.events(12))
    }

    @Test
    fun loadSessionFollowsItsPolicy() = runBlocking<Unit> {
        val client = client()
        val id = client.chat()
        fun sources(updates: List<SessionLoadUpdate>) = updates.map { (it as SessionLoadUpdate.Snapshot).value.source }
        // Nothing is cached yet, so the cache step yields nothing and the network step emits one
        // NETWORK snapshot and writes the cache file.
        assertEquals(listOf(SessionLoadSource.NETWORK), sources(client.load(id, SessionLoadPolicy.CACHE_THEN_NETWORK)))
        // Now the cache answers, and the network returns the same history, a result the client
        // does not emit, so only CACHE is seen.
        assertEquals(listOf(SessionLoadSource.CACHE), sources(client.load(id, SessionLoadPolicy.CACHE_THEN_NETWORK)))
        client.sendMessage(id, SendMessagePayload("more"))
        val updates = client.load(id, SessionLoadPolicy.CACHE_THEN_NETWORK)
        // After a new message the network history differs from the cache, which gives both
        // snapshots; the network one holds the two messages.
        assertEquals(listOf(SessionLoadSource.CACHE, SessionLoadSource.NETWORK), sources(updates))
        assertEquals(2, (updates[1] as SessionLoadUpdate.Snapshot).value.session.history.size)
        // A chat that was never loaded has no cache file, so the cache-only load fails with
        // nothing emitted before it.
        val cacheMiss = client.load(client.chat(), SessionLoadPolicy.CACHE_ONLY).single() as SessionLoadUpdate.RefreshFailed
        assertFalse(cacheMiss.cachedSnapshotEmitted)
        // The shadow finds no session named nope and fails with status code 404.
        val unknown = client.load("nope", SessionLoadPolicy.NETWORK_ONLY).single() as SessionLoadUpdate.RefreshFailed
        assertEquals(404, unknown.error.statusCode)
    }

    @Test
    fun loaderIsFreedWhenTheCollectorStopsEarly() = runBlocking<Unit> {
        val client = client()
        val id = client.chat()
        // Loads once so that a cache file exists, then adds a message so that the network step
        // would differ.
        client.load(id, SessionLoadPolicy.NETWORK_ONLY)
        client.sendMessage(id, SendMessagePayload("more"))
        // first() stops collecting after the cached snapshot, which cancels the loader through
        // awaitClose.
        val first = client.loadSession(id, SessionLoadPolicy.CACHE_THEN_NETWORK, ChatAccessIntent.PASSIVE).first()
        assertEquals(SessionLoadSource.CACHE, (first as SessionLoadUpdate.Snapshot).value.source)
        // The shadow's loader table must be empty, so the loader was freed and not left behind by
        // the early stop.
        assertTrue(ShadowSessionBridge.loaders.isEmpty())
    }

    @Test
    fun loadSessionsListsTheUsersSessions() = runBlocking<Unit> {
        // A user name of its own, because the shadow lists every session of the user, from any
        // client.
        val client = client("user-list")
        val ids = setOf(client.chat(), client.chat())
        val snapshot = client.loadSessions(SessionLoadPolicy.NETWORK_ONLY).single()
        assertTrue(snapshot.authoritative)
        assertEquals(ids, snapshot.sessions.map { it.sessionId }.toSet())
    }

    @Test
    fun aClosedClientsActiveChatsAreRestoredByANewOne() = runBlocking<Unit> {
        val first = client("user-restore")
        val ended = first.chat()
        // Ends the first chat, so the restores below see one ended chat and one live chat for this
        // user.
        first.endAllSessions()
        val active = first.chat()
        val second = client("user-restore")
        // While the first client is still open, its live chat is reported as ACTIVE_ELSEWHERE.
        assertEquals(RestoreStatus.ACTIVE_ELSEWHERE, second.restoreActiveChats().single { it.sessionId == active }.status)
        // Closing marks the first client closed in the shadow, so its live chat can move to the
        // second client.
        first.close()
        val restored = second.restoreActiveChats().associate { it.sessionId to it.status }
        assertEquals(mapOf(ended to RestoreStatus.NO_LONGER_ACTIVE, active to RestoreStatus.CONNECTED), restored)
        // The second client now owns the chat, so restoring again reports ALREADY_CONNECTED.
        assertEquals(RestoreStatus.ALREADY_CONNECTED, second.restoreActiveChats().single { it.sessionId == active }.status)
    }

    @Test
    fun endAllSessionsEndsChatsAndCalls() = runBlocking<Unit> {
        val client = client()
        val chat = client.chat()
        val call = client.startCall(StartCallOptions()).sessionId
        client.events(3)
        client.endAllSessions()
        val events = client.events(2)
        val ended = events.filterIsInstance<ClientEvent.ChatSessionEnded>().single()
        assertEquals(chat, ended.sessionId)
        // The 30 comes from the acw settings that the shadow attaches to chat_session_ended.
        assertEquals(30L, ended.acw?.duration)
        assertTrue(ClientEvent.Disconnected(call, DisconnectReason.CLIENT_INITIATED) in events)
        assertTrue(client.activeSessions().isEmpty())
    }

    @Test
    fun chatCacheIsClearedPrunedAndCanBeDisabled() = runBlocking<Unit> {
        val client = client()
        val ended = client.chat()
        client.load(ended, SessionLoadPolicy.NETWORK_ONLY)
        client.endAllSessions()
        val active = client.chat()
        client.load(active, SessionLoadPolicy.NETWORK_ONLY)
        // The shadow caches each loaded session as sessions/<id>.json under the cache root.
        fun cached(id: String) = File(cacheRoot, "sessions/$id.json").exists()
        assertTrue(cached(ended) && cached(active))
        // Pruning deletes the files of ended or unknown sessions and keeps those of live ones.
        client.pruneChatCache()
        assertTrue(!cached(ended) && cached(active))
        client.clearChatCache(active)
        assertFalse(cached(active))
        client.load(active, SessionLoadPolicy.NETWORK_ONLY)
        client.clearAllChatCaches()
        assertTrue(cacheRoot.list()!!.isEmpty())
        // With caching disabled the engine gets no cache root: the load still yields one network
        // snapshot but writes no file.
        val uncached = client(cache = ChatCachePolicy.DISABLED)
        val id = uncached.chat()
        assertEquals(1, uncached.load(id, SessionLoadPolicy.NETWORK_ONLY).size)
        assertFalse(cached(id))
    }

    @Test
    fun audioRouteFollowsTheAppScoAndCommunicationDevice() = runBlocking<Unit> {
        val client = client()
        val call = client.startCall(StartCallOptions()).sessionId
        client.events(1)
        // Each route change queues audio_route_changed for the client's live voice sessions,
        // starting with the chosen SPEAKER.
        client.setAudioOutputRoute(AudioOutputRoute.SPEAKER)
        fun sco(state: Int) = app.sendBroadcast(
            Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state))
        // SCO connected switches the route to BLUETOOTH and disconnected returns it to the chosen
        // SPEAKER; the broadcasts arrive only once the main looper is idled.
        sco(AudioManager.SCO_AUDIO_STATE_CONNECTED)
        sco(AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        val audio = app.getSystemService(AudioManager::class.java)!!
        val earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build()
        // An earpiece is neither speaker nor Bluetooth, so the shadow's listener reports
        // AUTOMATIC.
        audio.setCommunicationDevice(earpiece)
        shadowOf(audio).callOnCommunicationDeviceChangedListeners(earpiece)
        val routes = listOf(AudioOutputRoute.SPEAKER, AudioOutputRoute.BLUETOOTH, AudioOutputRoute.SPEAKER, AudioOutputRoute.AUTOMATIC)
        assertEquals(routes.map { ClientEvent.AudioRouteChanged(call, it) }, client.events(4))
    }
}
