/*
 * STAND-IN, not the product: the native engine behind SessionBridge and the Lormera server it talks
 * to can't be had here, so this Robolectric shadow plays both for the tests and the example. It keeps
 * the server's sessions in memory, shared by every client, reads its settings from
 * stubs/server.properties, writes the chat cache under each client's cache root, and queues each
 * client's events. Events only a live server sends are queued by calling [ShadowSessionBridge.queue].
 */
package ai.lormera.sdk.stubs

import ai.lormera.sdk.*
import ai.lormera.sdk.bridge.AttachmentPolicy
import ai.lormera.sdk.bridge.AttachmentRule
import ai.lormera.sdk.bridge.RestoreResult
import ai.lormera.sdk.bridge.SessionLoaderResult
import ai.lormera.sdk.bridge.StartSessionResponse
import android.content.Context
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import java.io.File
import java.net.URLConnection
import java.time.Instant
import java.util.Properties
import java.util.UUID
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.*
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBroadcastReceiver

/**
 * Each handle maps to a Client in the shared clients map; start, send and end calls record
 * sessions in the shared sessions map and queue JSON events for the session's current owner, which
 * pollEvent later drains. A loader holds a queue of steps. loaderNext runs them in order until one
 * returns a result, gives status 2 once the queue is empty, and gives status 4 after loaderCancel
 * counts down the latch. loaderFree removes the loader, so any later call on it throws.
 */
@Implements(SessionBridge::class)
class ShadowSessionBridge {
    class Client(val context: Context, val endpoint: String, val user: String, val cacheRoot: File?) {
        val events = LinkedBlockingQueue<String>()
        var open = true
        var chosenRoute = 0
        var callAudioHooked = false
        val audio: AudioManager get() = context.getSystemService(AudioManager::class.java)!!
    }

    class Session(val id: String, val channel: String, val user: String, var owner: Long) {
        val history = CopyOnWriteArrayList<Message>()
        var ended = false
    }

    class Loader(val steps: ArrayDeque<(Loader) -> SessionLoaderResult?>) {
        val cancelled = CountDownLatch(1)
    }

    @Implementation
    fun create(
        context: Context, endpoint: String, token: String?, userId: String?, attributesJson: String?,
        platform: Int, cacheRoot: String?,
    ): Long = ids.incrementAndGet().also {
        clients[it] = Client(context, endpoint, userId ?: token.orEmpty(), cacheRoot?.let(::File))
    }

    @Implementation
    fun destroy(handle: Long) {
        client(handle).open = false
    }

    @Implementation fun getStartMessage(handle: Long): String = settings.getProperty("startMessage")
    @Implementation fun isMultipleChannelsAllowed(handle: Long) = flag("multipleChannels")
    @Implementation fun isChatEnabled(handle: Long) = flag("chatEnabled")
    @Implementation fun isCallEnabled(handle: Long) = flag("callEnabled")

    @Implementation
    fun getAttachmentPolicy(handle: Long): AttachmentPolicy? {
        val rules = listOf("images", "documents", "videos", "audio").map { settings.getProperty("attachments.$it") }
        if (rules.all { it == null }) return null
        val (images, documents, videos, audio) = rules.map { rule ->
            rule?.split(' ')?.let { AttachmentRule(it[0] == "on", it[1].toInt()) } ?: AttachmentRule(false, 0)
        }
        return AttachmentPolicy(images, documents, videos, audio)
    }

    @Implementation
    fun startChat(handle: Long, sessionId: String?, data: String?, firstMessageJson: String): StartSessionResponse {
        val s = open(handle, sessionId, "chat")
        post(s, json.decodeFromString(firstMessageJson))
        return answer(s)
    }

    @Implementation
    fun startCall(handle: Long, sessionId: String?, data: String?): StartSessionResponse {
        val c = client(handle)
        if (!c.callAudioHooked) {
            c.callAudioHooked = true
            c.context.registerReceiver(RustScoStateReceiver(handle), IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
            c.audio.addOnCommunicationDeviceChangedListener(Runnable::run, RustCommDeviceListener(handle))
        }
        return answer(open(handle, sessionId, "voice"))
    }

    @Implementation
    fun sendMessage(handle: Long, sessionId: String, payloadJson: String) =
        post(active(sessionId), json.decodeFromString(payloadJson))

    @Implementation
    fun uploadAttachment(
        handle: Long, sessionId: String, path: String, fileName: String, progress: UploadProgressCallback?,
    ): String {
        active(sessionId)
        val file = File(path)
        var sent = 0L
        file.inputStream().use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val n = input.read(buffer).takeIf { it >= 0 } ?: break
                sent += n
                progress?.onProgress(sent, file.length())
            }
        }
        val id = UUID.randomUUID().toString()
        val type = URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
        return json.encodeToString(Attachment(id, fileName, type, "${client(handle).endpoint}/attachments/$id"))
    }

    @Implementation
    fun pollEvent(handle: Long, timeoutMs: Long): String? = client(handle).events.poll(timeoutMs, MILLISECONDS)

    @Implementation
    fun activeSessionIds(handle: Long, channel: String): Array<String> =
        sessions.values.filter { it.owner == handle && !it.ended && it.channel == channel }.map { it.id }.toTypedArray()

    @Implementation
    fun restoreActiveChats(handle: Long): Array<RestoreResult> {
        val user = client(handle).user
        return sessions.values.filter { it.user == user && it.channel == "chat" }.map { s ->
            val status = when {
                s.ended -> 3
                s.owner == handle -> 1
                clients[s.owner]?.open == true -> 2
                else -> 0.also { s.owner = handle }
            }
            RestoreResult(s.id, status, null)
        }.toTypedArray()
    }

    @Implementation
    fun endAllSessions(handle: Long) {
        val acw = settings.getProperty("acw.enabled")?.let {
            Acw(it.toBoolean(), settings.getProperty("acw.duration").toLong(), flag("acw.enforce"),
                Instant.now().toString(), settings.getProperty("acw.dispositions").split(','))
        }
        for (s in sessions.values.filter { it.owner == handle && !it.ended }) {
            s.ended = true
            if (s.channel == "chat") {
                queue(s.id, "chat_session_ended", buildJsonObject {
                    put("reason", "ended_by_user")
                    acw?.let { put("acw", json.encodeToJsonElement(it)) }
                })
            } else {
                queue(s.id, "disconnected", buildJsonObject { put("reason", 1) })
            }
        }
    }

    @Implementation
    fun setAudioOutputRoute(handle: Long, route: Int) {
        client(handle).chosenRoute = route
        routeChanged(handle, route)
    }

    @Implementation
    fun openSessionLoader(handle: Long, sessionId: String, policy: Int, intent: Int): Long =
        openLoader(policy, client(handle).cacheRoot?.let { File(it, "sessions/$sessionId.json") }, "session") {
            sessions[sessionId]?.let { json.encodeToJsonElement(SessionHistory(it.history.toList())) }
        }

    @Implementation
    fun openSessionsLoader(handle: Long, policy: Int): Long {
        val c = client(handle)
        return openLoader(policy, c.cacheRoot?.let { File(it, "sessions.json") }, "sessions") {
            JsonArray(sessions.values.filter { it.user == c.user }.map {
                json.encodeToJsonElement(SessionSummary(it.id, Channel.fromWire(it.channel), it.history.lastOrNull()))
            })
        }
    }

    @Implementation
    fun loaderNext(loader: Long): SessionLoaderResult {
        val l = loaders.getValue(loader)
        while (l.cancelled.count > 0) {
            val step = l.steps.removeFirstOrNull() ?: return result(2)
            step(l)?.let { return it }
        }
        return result(4)
    }

    @Implementation
    fun loaderCancel(loader: Long) = (loaders[loader] ?: error("loader $loader cancelled after free")).cancelled.countDown()

    @Implementation
    fun loaderFree(loader: Long) {
        loaders.remove(loader) ?: error("loader $loader freed twice")
    }

    @Implementation
    fun clearChatCache(handle: Long, sessionId: String) {
        client(handle).cacheRoot?.let { File(it, "sessions/$sessionId.json").delete() }
    }

    @Implementation
    fun pruneChatCache(handle: Long) {
        File(client(handle).cacheRoot ?: return, "sessions").listFiles()
            ?.filter { sessions[it.nameWithoutExtension]?.ended != false }?.forEach { it.delete() }
    }

    @Implementation
    fun clearChatCacheRoot(root: String) {
        File(root).listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        private const val NOT_FOUND = 2
        private const val CACHE_MISS = 3
        private val json = Json { ignoreUnknownKeys = true }
        private val ids = AtomicLong()

        val settings = Properties().apply { File("stubs/server.properties").reader().use(::load) }
        val clients = ConcurrentHashMap<Long, Client>()
        val sessions = ConcurrentHashMap<String, Session>()
        val loaders = ConcurrentHashMap<Long, Loader>()

        /** Queues an event for the client that holds [sessionId], as the server sends it. */
        fun queue(sessionId: String, type: String, fields: JsonObject = JsonObject(emptyMap())) {
            val head = mapOf("type" to JsonPrimitive(type), "sessionId" to JsonPrimitive(sessionId))
            clients[sessions.getValue(sessionId).owner]?.events?.add(JsonObject(head + fields).toString())
        }

        private fun flag(key: String) = settings.getProperty(key).toBoolean()

        private fun client(handle: Long) = clients.getValue(handle)

        private fun open(handle: Long, sessionId: String?, channel: String): Session {
            val s = Session(sessionId ?: UUID.randomUUID().toString(), channel, client(handle).user, handle)
            sessions[s.id] = s
            queue(s.id, "connected")
            return s
        }

        private fun answer(s: Session) =
            StartSessionResponse(s.id, "${client(s.owner).endpoint}/sessions/${s.id}", UUID.randomUUID().toString())

        private fun active(sessionId: String) = sessions[sessionId]?.takeIf { !it.ended }
            ?: throw SessionException(NOT_FOUND, 404, "session_not_found", "no active session $sessionId")

        private fun post(s: Session, p: SendMessagePayload) {
            val message = Message(
                UUID.randomUUID().toString(), MessageRole.USER, p.text ?: p.value, p.html, p.attachments,
                metadata = p.metadata, createdAt = System.currentTimeMillis(),
            )
            s.history += message
            queue(s.id, "message_added", buildJsonObject { put("message", json.encodeToJsonElement(message)) })
        }

        private fun routeChanged(handle: Long, route: Int) {
            sessions.values.filter { it.owner == handle && !it.ended && it.channel == "voice" }
                .forEach { queue(it.id, "audio_route_changed", buildJsonObject { put("route", route) }) }
        }

        /** The engine's side of RustScoStateReceiver: a connected SCO link takes the route to Bluetooth. */
        fun scoStateChanged(handle: Long, state: Int) = when (state) {
            AudioManager.SCO_AUDIO_STATE_CONNECTED -> routeChanged(handle, 2)
            AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> routeChanged(handle, client(handle).chosenRoute)
            else -> Unit
        }

        /** The engine's side of RustCommDeviceListener: the route follows the communication device. */
        fun commDeviceChanged(handle: Long) = routeChanged(handle, when (client(handle).audio.communicationDevice?.type) {
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> 1
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLE_HEADSET -> 2
            else -> 0
        })

        private fun result(status: Int, fill: SessionLoaderResult.() -> Unit = {}) =
            SessionLoaderResult().apply { this.status = status; fill() }

        /**
         * Policy 0 reads the cache then the network, 1 the network only, 2 the cache only. A network read
         * that brings what the cache already showed gives status 3; one that finds nothing fails.
         */
        private fun openLoader(policy: Int, cache: File?, key: String, fetch: () -> JsonElement?): Long {
            var cached: JsonElement? = null
            fun snapshot(source: String, refreshedAt: Long, data: JsonElement) = result(0) {
                payloadJson = buildJsonObject {
                    put("source", source)
                    put("authoritative", source == "network")
                    put("refreshedAt", refreshedAt)
                    put(key, data)
                }.toString()
            }
            fun failed(kind: Int, status: Int, code: String, message: String) = result(1) {
                errorKind = kind; errorStatusCode = status; errorCode = code; errorMessage = message
                cachedSnapshotEmitted = cached != null
            }
            val steps = ArrayDeque<(Loader) -> SessionLoaderResult?>()
            if (policy != 1) steps += {
                cached = cache?.takeIf { it.exists() }?.let { json.parseToJsonElement(it.readText()) }
                cached?.let { snapshot("cache", cache!!.lastModified(), it) }
                    ?: if (policy == 2) failed(CACHE_MISS, 0, "cache_miss", "nothing cached") else null
            }
            if (policy != 2) steps += { l ->
                val data = fetch()
                when {
                    l.cancelled.await(settings.getProperty("networkDelayMs").toLong(), MILLISECONDS) -> result(4)
                    data == null -> failed(NOT_FOUND, 404, "not_found", "nothing to load")
                    data == cached -> result(3)
                    else -> snapshot("network", System.currentTimeMillis(), data)
                        .also { cache?.apply { parentFile?.mkdirs(); writeText(data.toString()) } }
                }
            }
            return ids.incrementAndGet().also { loaders[it] = Loader(steps) }
        }
    }
}

@Implements(RustScoStateReceiver::class)
class ShadowRustScoStateReceiver : ShadowBroadcastReceiver() {
    @Implementation
    fun nativeOnScoStateChanged(nativePtr: Long, state: Int) = ShadowSessionBridge.scoStateChanged(nativePtr, state)
}

@Implements(RustCommDeviceListener::class)
class ShadowRustCommDeviceListener {
    @Implementation
    fun nativeOnCommDeviceChanged(nativePtr: Long) = ShadowSessionBridge.commDeviceChanged(nativePtr)
}
