/*
 * Binds the SDK to the native engine through JNI: the object's initializer loads the native
 * library on first use, and every call after create takes the engine handle that create returned.
 * Requests and results mostly cross as JSON strings or as the bridge data classes. A session load
 * is a loader opened per request, stepped with loaderNext and ended with loaderCancel or
 * loaderFree.
 */
package ai.lormera.sdk

import ai.lormera.sdk.bridge.AttachmentPolicy
import ai.lormera.sdk.bridge.RestoreResult
import ai.lormera.sdk.bridge.SessionLoaderResult
import ai.lormera.sdk.bridge.StartSessionResponse
import android.content.Context

/**
 * JNI declarations of the native engine. `handle` is the engine pointer returned by [create];
 * `loader` is a pointer returned by [openSessionLoader] or [openSessionsLoader].
 */
internal object SessionBridge {
    init {
        // Runs once, on first access to the object, so the library is loaded before any external
        // call below has to bind.
        System.loadLibrary("lormera")
    }

    /**
     * cacheRoot is null when the client disables its chat cache.
     */
    external fun create(
        context: Context,
        endpoint: String,
        token: String?,
        userId: String?,
        attributesJson: String?,
        platform: Int,
        cacheRoot: String?,
    ): Long
    external fun destroy(handle: Long)
    external fun getStartMessage(handle: Long): String
    external fun isMultipleChannelsAllowed(handle: Long): Boolean
    external fun isChatEnabled(handle: Long): Boolean
    external fun isCallEnabled(handle: Long): Boolean
    external fun getAttachmentPolicy(handle: Long): AttachmentPolicy?
    external fun startChat(handle: Long, sessionId: String?, data: String?, firstMessageJson: String): StartSessionResponse
    external fun startCall(handle: Long, sessionId: String?, data: String?): StartSessionResponse
    external fun sendMessage(handle: Long, sessionId: String, payloadJson: String)
    /** Returns the uploaded [ai.lormera.sdk.Attachment] as JSON. */
    external fun uploadAttachment(
        handle: Long,
        sessionId: String,
        path: String,
        fileName: String,
        progress: UploadProgressCallback?,
    ): String
    /** One event as JSON, or null when none came within [timeoutMs]. */
    external fun pollEvent(handle: Long, timeoutMs: Long): String?
    external fun activeSessionIds(handle: Long, channel: String): Array<String>
    external fun restoreActiveChats(handle: Long): Array<RestoreResult>
    external fun endAllSessions(handle: Long)
    external fun setAudioOutputRoute(handle: Long, route: Int)
    external fun openSessionLoader(handle: Long, sessionId: String, policy: Int, intent: Int): Long
    external fun openSessionsLoader(handle: Long, policy: Int): Long
    external fun loaderNext(loader: Long): SessionLoaderResult
    external fun loaderCancel(loader: Long)
    /**
     * The client frees a loader through NativeLoaderOwner, which calls this at most once and skips
     * loaderCancel after it.
     */
    external fun loaderFree(loader: Long)
    external fun clearChatCache(handle: Long, sessionId: String)
    external fun pruneChatCache(handle: Long)
    /**
     * Takes a directory path rather than an engine handle.
     */
    external fun clearChatCacheRoot(root: String)
}
