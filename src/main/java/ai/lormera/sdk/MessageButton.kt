/*
 * Serializable button whose buttonType field maps to the key "type"; absent fields decode as empty
 * strings.
 */
package ai.lormera.sdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageButton(
    val label: String = "",
    val value: String = "",
    @SerialName("type") val buttonType: String = ""
)
