package ai.lormera.sdk

import android.net.Uri

import java.io.File
import java.io.FileOutputStream

/**
 * Copies the content behind [uri] (any readable URI, e.g. `content://`) into a temp file — preserving the
 * source extension — so the native engine can read it as an ordinary OS file.
 */
internal suspend fun createTempFileFromUri(
    fileName: String,
    client: LormeraClient,
    uri: Uri,
): File {
    // "photo.jpg" gives ".jpg", "a.tar.gz" gives ".gz", and a name without a dot gets no suffix.
    val ext = fileName.substringAfterLast('.', "")
        .let { if (it.isEmpty()) "" else ".$it" }
    val tmp = File.createTempFile("upload-", ext, client.appContext.cacheDir)
    // If openInputStream returns null, SessionException code 8 is thrown; use closes both streams
    // even when copying fails.
    try {
        client.appContext.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(tmp).use { out -> input.copyTo(out) }
        } ?: throw SessionException(8, 0, null, "uploadAttachment: could not open content URI $uri")
    } catch (e: Exception) {
        // A URI that can't be read leaves no temp file behind.
        tmp.delete()
        throw e
    }
    return tmp
}
