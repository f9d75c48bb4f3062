/*
 * Holds one serializable attachment, and defaults let decoding succeed when fields are absent.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class Attachment(
    val id: String = "",
    val name: String = "",
    val contentType: String = "",
    val url: String = "",
    val localUrl: String? = null,
)
