/*
 * Maps launch-related settings to string keys; each constant's keyName holds its key.
 */
package app.settings

enum class LaunchSettingKey(
    val keyName: String,
) {
    /**
     * Last launched app version
     */
    LastLaunchedAppVersion("settings.lastLaunchedAppVersion"),

    IsNewFeatureNotificationRequired("settings.isNewFeatureNotificationRequired"),
}
