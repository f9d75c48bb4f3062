/*
 * Exposes SessionBridge.pruneChatCache as an internal callable value, with the same parameters and
 * result.
 */
package ai.lormera.sdk

internal val pruneChatCache = SessionBridge::pruneChatCache
