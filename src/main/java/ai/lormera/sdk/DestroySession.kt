/*
 * Exposes SessionBridge.destroy as an internal callable value under the name destroySession.
 */
package ai.lormera.sdk

internal val destroySession = SessionBridge::destroy
