/*
 * Serializable card with an optional image Attachment and a list of MessageButton; omitted fields
 * decode to empty defaults.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class MessageCard(
    val title: String = "",
    val description: String = "",
    val image: Attachment? = null,
    val buttons: List<MessageButton> = emptyList()
)
