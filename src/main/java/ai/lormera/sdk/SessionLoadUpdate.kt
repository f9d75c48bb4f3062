package ai.lormera.sdk

/** Outcome of a session load: a snapshot, or a failed refresh. */
sealed interface SessionLoadUpdate {
  data class Snapshot(val value: SessionSnapshot) : SessionLoadUpdate
  /**
   * A failed refresh arrives as an update value carrying the error.
   */
  data class RefreshFailed(val error: SessionException, val cachedSnapshotEmitted: Boolean) : SessionLoadUpdate
}
