/*
 * Carries a restore outcome: session id, integer status, and an error that may be null.
 */
package ai.lormera.sdk.bridge

data class RestoreResult(val sessionId: String, val status: Int, val error: String?)
