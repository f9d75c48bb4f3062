package ai.lormera.sdk

import java.io.File
import java.io.FileOutputStream

/**
 * Writes [bytes] to a temp file — preserving the source extension — so the native engine can read it as an
 * ordinary OS file.
 */
internal suspend fun createTempFileFromBytes(
    fileName: String,
    client: LormeraClient,
    bytes: ByteArray,
): File {
    // "report.pdf" gives ".pdf"; a name without a dot gets no suffix.
    val ext = fileName.substringAfterLast('.', "")
        .let { if (it.isEmpty()) "" else ".$it" }
    val tmp = File.createTempFile("upload-", ext, client.appContext.cacheDir)
    // use closes the stream even if the write throws.
    FileOutputStream(tmp).use { out -> out.write(bytes) }
    return tmp
}
