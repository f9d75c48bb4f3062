/*
 * Serializable record pairing a loaded session history with its source, authoritative flag and
 * refresh time.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class SessionSnapshot(
  val source: SessionLoadSource,
  val authoritative: Boolean,
  val refreshedAt: Long,
  val session: SessionHistory,
)
