package ai.lormera.sdk

import kotlinx.serialization.Serializable

/**
 * The serializable upload-progress snapshot. [totalBytes] and [percent] are left out of the
 * encoded form when not known.
 */
@Serializable
public data class UploadProgress(
    val bytesUploaded: Long,
    val totalBytes: Long? = null,
    val percent: Int? = null,
)
