package app.settings

/**
 * keyName is the storage key for the OOBE completion flag.
 */
enum class OobeCompleteKey(
    val keyName: String,
) {
    /**
     * OOBE has been completed
     */
    OobeComplete("settings.oobeComplete"),
}
