package ai.lormera.sdk.bridge

/** Per-tier upload policy. */
data class AttachmentPolicy(
    val images: AttachmentRule,
    val documents: AttachmentRule,
    val videos: AttachmentRule,
    val audio: AttachmentRule,
)
