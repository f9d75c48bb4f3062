/*
 * Exposes SessionBridge.isMultipleChannelsAllowed as an internal callable value for callers in
 * this module.
 */
package ai.lormera.sdk

internal val isMultipleChannelsAllowed = SessionBridge::isMultipleChannelsAllowed
