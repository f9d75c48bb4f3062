package ai.lormera.sdk

import kotlinx.serialization.Serializable

/**
 * A point-in-time view of the user's sessions delivered by the SDK.
 *
 * - [source] tells you where the data was loaded from.
 * - [authoritative] marks whether the snapshot is authoritative.
 * - [refreshedAt] is the timestamp of the refresh that produced the snapshot.
 */
@Serializable
data class SessionsSnapshot(
    val source: SessionLoadSource,
    val authoritative: Boolean,
    val refreshedAt: Long,
    val sessions: List<SessionSummary>,
)
