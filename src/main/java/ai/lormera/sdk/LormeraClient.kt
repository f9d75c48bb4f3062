/*
 * Wraps one native engine handle, created in the constructor and passed to destroySession by
 * close, behind suspend calls and Flows. Every suspend call switches to Dispatchers.IO and
 * exchanges JSON with the engine through the shared Json instance: payloads are encoded on the way
 * in, and attachments, events and snapshots are decoded on the way out. Events come from a polling
 * loop that turns each JSON object into a ClientEvent. Each collection of a session load opens its
 * own native loader, which a background worker steps and a NativeLoaderOwner frees or cancels.
 * Both upload overloads go through a temp file that is deleted afterwards.
 */
package ai.lormera.sdk

import ai.lormera.sdk.bridge.SessionLoaderResult
import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * Ignoring unknown keys lets decodeEvent read a whole event object, type and sessionId included,
 * as a ChatSessionEndedPayload. Payload fields left at their default value are not written when
 * encoding.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * The SDK's client: it creates one native engine for [config] and closes it in [close].
 */
class LormeraClient(context: Context, config: ClientConfig) {
    val appContext: Context = context.applicationContext

    private val cacheRoot = File(appContext.cacheDir, "lormera-chat-cache")
    /**
     * One engine per client, created here; with ChatCachePolicy.DISABLED, takeIf yields null and
     * the engine gets no cache root at all.
     */
    private val handle = SessionBridge.create(
        appContext, config.endpoint, config.token, config.userId, config.attributes?.toString(),
        Platform.MOBILE.toBridge(),
        cacheRoot.path.takeIf { config.chatCachePolicy != ChatCachePolicy.DISABLED },
    )

    /**
     * Not suspending, so the settings are read from the engine on the caller's thread. An engine
     * that returns no attachment policy gives AttachmentPolicy.DISABLED.
     */
    fun serverConfig(): ServerConfig = ServerConfig(
        startMessage(handle),
        isMultipleChannelsAllowed(handle),
        isChatEnabled(handle),
        isCallEnabled(handle),
        SessionBridge.getAttachmentPolicy(handle)?.let {
            fun rule(r: ai.lormera.sdk.bridge.AttachmentRule) = AttachmentRule(r.enabled, r.maxSize)
            AttachmentPolicy(rule(it.images), rule(it.documents), rule(it.videos), rule(it.audio))
        } ?: AttachmentPolicy.DISABLED,
    )

    suspend fun startChat(options: StartChatOptions): StartSessionResponse = withContext(Dispatchers.IO) {
        SessionBridge.startChat(handle, options.sessionId, options.data, json.encodeToString(options.firstMessage))
            .let { StartSessionResponse(it.sessionId, it.url, it.token) }
    }

    suspend fun startCall(options: StartCallOptions): StartSessionResponse = withContext(Dispatchers.IO) {
        SessionBridge.startCall(handle, options.sessionId, options.data)
            .let { StartSessionResponse(it.sessionId, it.url, it.token) }
    }

    suspend fun sendMessage(sessionId: String, payload: SendMessagePayload) = withContext(Dispatchers.IO) {
        SessionBridge.sendMessage(handle, sessionId, json.encodeToString(payload))
    }

    suspend fun uploadAttachment(
        sessionId: String,
        fileName: String,
        bytes: ByteArray,
        onProgress: UploadProgressCallback? = null,
    ): Attachment = upload(sessionId, fileName, onProgress) { createTempFileFromBytes(fileName, this, bytes) }

    suspend fun uploadAttachment(
        sessionId: String,
        fileName: String,
        uri: Uri,
        onProgress: UploadProgressCallback? = null,
    ): Attachment = upload(sessionId, fileName, onProgress) { createTempFileFromUri(fileName, this, uri) }

    private suspend fun upload(
        sessionId: String,
        fileName: String,
        onProgress: UploadProgressCallback?,
        tempFile: suspend () -> File,
    ): Attachment = withContext(Dispatchers.IO) {
        // The temp file is made inside the IO context but before the try, so if making it throws,
        // as for a missing Uri, there is nothing to delete.
        val file = tempFile()
        try {
            json.decodeFromString<Attachment>(
                SessionBridge.uploadAttachment(handle, sessionId, file.path, fileName, onProgress)
            )
        } finally {
            // Runs after success and failure alike; the Boolean result is dropped, so a file that
            // cannot be deleted goes unreported.
            deleteUploadTempFile(file)
        }
    }

    /** Polls the engine until the collector stops; event kinds this SDK does not know are skipped. */
    fun events(): Flow<ClientEvent> = flow {
        // Each poll passes 200 as the timeout; a null result loops straight back to the isActive
        // check, which is how cancelling the collector ends the loop.
        while (currentCoroutineContext().isActive) {
            val event = pollEvent(handle, 200) ?: continue
            decodeEvent(json.parseToJsonElement(event).jsonObject)?.let { emit(it) }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Fields are read with getValue and typed accessors, so a known event with a missing field or
     * a non-numeric number field throws instead of being skipped. Example:
     * {"type":"reconnecting","sessionId":"s","attempt":2,"reason":3} gives Reconnecting(s, 2,
     * NETWORK_ERROR).
     */
    private fun decodeEvent(o: JsonObject): ClientEvent? {
        val id = o.getValue("sessionId").jsonPrimitive.content
        fun str(key: String) = o.getValue(key).jsonPrimitive.content
        fun int(key: String) = o.getValue(key).jsonPrimitive.int
        fun message() = json.decodeFromJsonElement<Message>(o.getValue("message"))
        return when (o.getValue("type").jsonPrimitive.content) {
            "message_added" -> ClientEvent.MessageAdded(id, message())
            "message_updated" -> ClientEvent.MessageUpdated(id, str("id"), message())
            "session_updated" -> ClientEvent.SessionUpdated(id, str("newSessionId"))
            "control_updated" -> ClientEvent.ControlUpdated(id, SessionControl.fromBridge(int("control")))
            "typing" -> ClientEvent.Typing(id, json.decodeFromJsonElement(o.getValue("state")))
            "chat_session_ended" -> json.decodeFromJsonElement<ChatSessionEndedPayload>(o)
                .let { ClientEvent.ChatSessionEnded(id, it.reason, it.acw) }
            "connected" -> ClientEvent.Connected(id)
            "reconnecting" -> ClientEvent.Reconnecting(id, int("attempt"), DisconnectReason.fromBridge(int("reason")))
            "reconnected" -> ClientEvent.Reconnected(id)
            "peer_attached" -> ClientEvent.PeerAttached(id, str("peerEndpointId"), o.getValue("alias").jsonPrimitive.long)
            "peer_detached" -> ClientEvent.PeerDetached(id, str("peerEndpointId"), o.getValue("alias").jsonPrimitive.long)
            "disconnected" -> ClientEvent.Disconnected(id, DisconnectReason.fromBridge(int("reason")))
            "call_error" -> ClientEvent.CallError(id, o["message"]?.jsonPrimitive?.contentOrNull)
            "audio_route_changed" -> ClientEvent.AudioRouteChanged(id, AudioOutputRoute.fromBridge(int("route")))
            else -> null
        }
    }

    /**
     * Status 0 carries a snapshot, and status 1 a failed refresh that may follow a cached
     * snapshot; any other status decodes to null.
     */
    fun loadSession(sessionId: String, policy: SessionLoadPolicy, intent: ChatAccessIntent): Flow<SessionLoadUpdate> =
        load({ SessionBridge.openSessionLoader(handle, sessionId, policy.toBridge(), intent.toBridge()) }) { r ->
            when (r.status) {
                0 -> SessionLoadUpdate.Snapshot(json.decodeFromString<SessionSnapshot>(r.payloadJson!!))
                1 -> SessionLoadUpdate.RefreshFailed(r.error(), r.cachedSnapshotEmitted)
                else -> null
            }
        }

    /** A failed refresh of the list ends the flow with its [SessionException]. */
    fun loadSessions(policy: SessionLoadPolicy): Flow<SessionsSnapshot> =
        load({ SessionBridge.openSessionsLoader(handle, policy.toBridge()) }) { r ->
            when (r.status) {
                0 -> json.decodeFromString<SessionsSnapshot>(r.payloadJson!!)
                1 -> throw r.error()
                else -> null
            }
        }

    private fun SessionLoaderResult.error() = SessionException(errorKind, errorStatusCode, errorCode, errorMessage)

    /** Opens the loader when collected, drives it off the main thread and cancels it when the flow closes. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> load(open: () -> Long, decode: (SessionLoaderResult) -> T?): Flow<T> =
        channelFlow<Any> {
            // open runs inside the flow body, so each collection opens its own loader and a flow
            // that is never collected opens none.
            val loader = open()
            // The worker and the close handler share this owner: once freeAfterNext has freed the
            // loader, the cancel below does nothing.
            val owner = NativeLoaderOwner(loader)
            launch(Dispatchers.IO) { loaderWorker(loader, this@channelFlow, decode, owner) }
            // Suspends until the flow's channel closes or its collector cancels, then cancels the
            // loader unless it has already been freed.
            awaitClose { owner.cancel() }
        } as Flow<T>

    suspend fun restoreActiveChats(): List<RestoreResult> = withContext(Dispatchers.IO) {
        ai.lormera.sdk.restoreActiveChats(handle).map { RestoreResult(it.sessionId, restoreStatus(it.status), it.error) }
    }

    /**
     * Chat sessions come before voice sessions, each group in the engine's order; the tests
     * compare whole lists in this order.
     */
    fun activeSessions(): List<ActiveSession> = listOf("chat", "voice").flatMap { wire ->
        activeSessionIds(handle, wire).map { ActiveSession(it, Channel.fromWire(wire)) }
    }

    suspend fun endAllSessions() = withContext(Dispatchers.IO) { ai.lormera.sdk.endAllSessions(handle) }

    fun setAudioOutputRoute(route: AudioOutputRoute) = SessionBridge.setAudioOutputRoute(handle, route.toBridge())

    suspend fun clearChatCache(sessionId: String) = withContext(Dispatchers.IO) {
        ai.lormera.sdk.clearChatCache(handle, sessionId)
    }

    suspend fun pruneChatCache() = withContext(Dispatchers.IO) { ai.lormera.sdk.pruneChatCache(handle) }

    /**
     * Acts on the client's cache directory whatever the chat cache policy is, unlike the engine,
     * which gets no cache root when caching is disabled.
     */
    suspend fun clearAllChatCaches() = withContext(Dispatchers.IO) { clearAllChatCaches(cacheRoot) }

    fun close() = destroySession(handle)
}
