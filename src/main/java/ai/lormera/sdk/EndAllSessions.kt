/*
 * Exposes SessionBridge.endAllSessions as an internal callable value for callers in this module.
 */
package ai.lormera.sdk

internal val endAllSessions = SessionBridge::endAllSessions
