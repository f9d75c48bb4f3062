/*
 * Suspending wrapper that hands the cache root to SessionBridge.clearChatCacheRoot as an absolute
 * path.
 */
package ai.lormera.sdk

import java.io.File

internal suspend fun clearAllChatCaches(root: File) {
    // The absolute path resolves a relative root against the process working directory.
    SessionBridge.clearChatCacheRoot(root.absolutePath)
}
