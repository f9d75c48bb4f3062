/*
 * Groups one enable flag and size limit for each of four media kinds.
 */
package ai.lormera.sdk

data class AttachmentPolicy(
    val images: AttachmentRule,
    val documents: AttachmentRule,
    val videos: AttachmentRule,
    val audio: AttachmentRule,
) {
    companion object {
        /**
         * Turns all four kinds off, each with a zero size limit.
         */
        val DISABLED = AttachmentPolicy(
            AttachmentRule(false, 0), AttachmentRule(false, 0),
            AttachmentRule(false, 0), AttachmentRule(false, 0),
        )
    }
}
