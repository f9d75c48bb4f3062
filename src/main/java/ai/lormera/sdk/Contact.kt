/*
 * Serializable contact record; both id and name are required, with no defaults.
 */
package ai.lormera.sdk

import kotlinx.serialization.Serializable

@Serializable
data class Contact(
    val id: String,
    val name: String,
)
