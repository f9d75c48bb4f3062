/*
 * Maps integer codes 0 to 3 onto RestoreStatus values; any other code, negatives included, becomes
 * FAILED.
 */
package ai.lormera.sdk

fun restoreStatus(value: Int): RestoreStatus = when (value) {
    0 -> RestoreStatus.CONNECTED
    1 -> RestoreStatus.ALREADY_CONNECTED
    2 -> RestoreStatus.ACTIVE_ELSEWHERE
    3 -> RestoreStatus.NO_LONGER_ACTIVE
    else -> RestoreStatus.FAILED
}
