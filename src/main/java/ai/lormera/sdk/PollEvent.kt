/*
 * Exposes SessionBridge.pollEvent as an internal callable value, with the same parameters and
 * result.
 */
package ai.lormera.sdk

internal val pollEvent = SessionBridge::pollEvent
