/*
 * Holds serializable Acw settings, and every field has a default, so input missing a key still
 * decodes.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

/**
 * The defaults are disabled, not enforced, zero duration, no start time and no dispositions.
 */
@Serializable
data class Acw(
    val enabled: Boolean = false,
    val duration: Long = 0,
    val enforce: Boolean = false,
    val startedAt: String? = null,
    val dispositions: List<String> = emptyList(),
)
