package ai.lormera.sdk

/**
 * Owns one native loader handle: [freeAfterNext] frees it once, and [cancel] never touches a freed
 * loader.
 */
internal class NativeLoaderOwner(private val loader: Long) {
    private var freed = false

    @Synchronized
    fun freeAfterNext() {
        if (freed) return
        freed = true
        SessionBridge.loaderFree(loader)
    }

    @Synchronized
    fun cancel() {
        if (!freed) SessionBridge.loaderCancel(loader)
    }
}
