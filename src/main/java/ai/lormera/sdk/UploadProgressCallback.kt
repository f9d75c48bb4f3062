package ai.lormera.sdk

/**
 * Receives upload progress as the bytes uploaded so far ([uploaded]) and the total size ([total]).
 */
public fun interface UploadProgressCallback {
    /**
     * Unlike UploadProgress.totalBytes, total here is a non-null Long, so every call must supply a
     * value.
     */
    public fun onProgress(uploaded: Long, total: Long)
}
