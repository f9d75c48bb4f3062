/*
 * Client settings where only endpoint is required; caching defaults to ENABLED.
 */
package ai.lormera.sdk

import kotlinx.serialization.json.JsonObject

data class ClientConfig(
    val endpoint: String,
    val token: String? = null,
    val userId: String? = null,
    val attributes: JsonObject? = null,
    val chatCachePolicy: ChatCachePolicy = ChatCachePolicy.ENABLED,
)
