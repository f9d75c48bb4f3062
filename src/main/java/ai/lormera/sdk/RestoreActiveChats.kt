/*
 * Exposes SessionBridge.restoreActiveChats as an internal callable value for callers in this
 * module.
 */
package ai.lormera.sdk

internal val restoreActiveChats = SessionBridge::restoreActiveChats
