package ai.lormera.sdk

import ai.lormera.sdk.bridge.SessionLoaderResult

import kotlinx.coroutines.channels.ProducerScope

/**
 * One native loader's drive loop: calls `loaderNext` until status 2 or 4, decoding each result and
 * offering non-null updates into `events`. On status 2 or 4 it closes the stream; it stops early when
 * an update can't be sent. The owner is told to free the loader once the loop ends.
 */
internal suspend fun loaderWorker(
    loader: Long,
    events: ProducerScope<Any>,
    decode: (SessionLoaderResult) -> Any?,
    owner: NativeLoaderOwner,
) {
    try {
        while (true) {
            val r = SessionBridge.loaderNext(loader)
            // Only statuses 2 and 4 end the stream; every other status keeps looping.
            if (r.status == 2 || r.status == 4) {
                events.close()
                return
            }
            // A null decode skips this result and fetches the next one.
            val e = decode(r) ?: continue
            // trySend never suspends; on failure the loop returns without closing events.
            if (events.trySend(e).isFailure) return
        }
    } finally {
        // Runs on every exit, including exceptions and cancellation.
        owner.freeAfterNext()
    }
}
