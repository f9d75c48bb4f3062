/*
 * Pairs an on/off flag with a maximum size for one media kind.
 */
package ai.lormera.sdk

data class AttachmentRule(val enabled: Boolean, val maxSize: Int)
