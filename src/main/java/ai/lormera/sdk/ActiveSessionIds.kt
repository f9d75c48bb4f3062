/*
 * Exposes SessionBridge.activeSessionIds as a callable value visible only inside this module.
 */
package ai.lormera.sdk

internal val activeSessionIds = SessionBridge::activeSessionIds
