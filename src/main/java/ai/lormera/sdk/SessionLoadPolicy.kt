package ai.lormera.sdk

/** Read policy for loading a session from the cache and/or the network. */
enum class SessionLoadPolicy {
  CACHE_THEN_NETWORK,
  NETWORK_ONLY,
  CACHE_ONLY;

  /** Numeric code of this policy as passed to the bridge. */
  internal fun toBridge(): Int = when (this) {
    // Explicit codes, not ordinals, so reordering entries keeps these bridge values.
    CACHE_THEN_NETWORK -> 0
    NETWORK_ONLY -> 1
    CACHE_ONLY -> 2
  }
}
