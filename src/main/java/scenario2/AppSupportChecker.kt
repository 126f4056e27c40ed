package scenario2

import app.scenario3.MusicApp
import app.info.DeviceInfo
import country.CountrySelector

/**
 * Utility object for checking app support status based on regional restrictions and device capabilities.
 */
object AppSupportChecker {

    /**
     * Checks if the specified music application is supported in the current region and on the current device.
     *
     * @param appName The music application to check for support
     * @return True if the app is supported, false otherwise
     */
    fun isSupported(appName: MusicApp): Boolean {
        return when (appName) {
            // Spotify and QQMusic depend only on region and are mutually exclusive.
            MusicApp.Spotify -> !CountrySelector.isRestrictedRegion()
            // Endel is refused only on Android in a restricted region.
            MusicApp.Endel -> !(CountrySelector.isRestrictedRegion() && DeviceInfo().getPlatformName()
                .contains("Android"))

            // Music depends on platform alone. The match is case-sensitive.
            MusicApp.Music -> DeviceInfo().getPlatformName().contains("iOS")
            MusicApp.QQMusic -> CountrySelector.isRestrictedRegion()
        }
    }
}
