/*
 * Holds the single string key for the offline-mode setting.
 */
package app.settings

enum class OfflineModeKey(
    val keyName: String,
) {
    /**
     * Offline mode
     */
    OfflineMode("settings.offline"),
}
