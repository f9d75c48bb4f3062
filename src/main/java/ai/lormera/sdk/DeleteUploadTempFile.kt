package ai.lormera.sdk

import java.io.File

/** Removes the temp file backing an upload once it is no longer needed. */
internal suspend fun deleteUploadTempFile(tempFile: File): Boolean = tempFile.delete()
