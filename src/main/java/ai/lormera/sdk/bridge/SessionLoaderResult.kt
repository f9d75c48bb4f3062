/*
 * Holds a session-loader result in public mutable JVM fields that callers set directly, each
 * starting at zero, null or false until assigned.
 */
package ai.lormera.sdk.bridge

/** Mutable carrier for a session-loader result. */
class SessionLoaderResult {
    @JvmField var status: Int = 0
    @JvmField var payloadJson: String? = null
    @JvmField var errorKind: Int = 0
    @JvmField var errorStatusCode: Int = 0
    @JvmField var errorCode: String? = null
    @JvmField var errorMessage: String? = null
    @JvmField var cachedSnapshotEmitted: Boolean = false
}
