/*
 * Tags each loaded snapshot as coming from cache or network, serialized as "cache"/"network".
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SessionLoadSource { @SerialName("cache") CACHE, @SerialName("network") NETWORK }
