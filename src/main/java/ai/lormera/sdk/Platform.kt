package ai.lormera.sdk

enum class Platform {
    NONE, MOBILE, WEB;

    internal fun toBridge(): Int {
        // Explicit ids stay fixed even if the constants are reordered.
        val bridgeId: Int = when (this) {
            NONE -> 0
            MOBILE -> 1
            WEB -> 2
        }
        return bridgeId
    }
}
