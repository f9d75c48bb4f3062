/*
 * Unchecked error carrying a kind, status code and optional code string; a null message falls back
 * to "session error".
 */
package ai.lormera.sdk

class SessionException(
    val kind: Int,
    val statusCode: Int,
    val code: String?,
    message: String?,
) : RuntimeException(message ?: "session error")
