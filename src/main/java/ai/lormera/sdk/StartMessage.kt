/*
 * Exposes SessionBridge.getStartMessage as an internal callable value under the name startMessage.
 */
package ai.lormera.sdk

internal val startMessage = SessionBridge::getStartMessage
