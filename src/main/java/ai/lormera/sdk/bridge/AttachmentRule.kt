/*
 * Holds whether uploads of one attachment kind are enabled and their size limit.
 */
package ai.lormera.sdk.bridge

data class AttachmentRule(val enabled: Boolean, val maxSize: Int)
