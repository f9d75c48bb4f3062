/*
 * Lists platform kinds and maps each one to a fixed integer code.
 */
package ai.lormera.sdk

enum class Platform {
    NONE, MOBILE, WEB;

    /**
     * Codes follow declaration order, from NONE as 0 to WEB as 2.
     */
    internal fun toBridge(): Int = when (this) {
        NONE -> 0
        MOBILE -> 1
        WEB -> 2
    }
}
