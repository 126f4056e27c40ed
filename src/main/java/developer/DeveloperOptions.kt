package developer

import android.content.Context
import android.location.LocationManager
import app.info.DeviceInfo

/**
 * Options of the device that the app's start depends on.
 */
class DeveloperOptions {
    /**
     * Whether the device's location services are on; the headset is only looked for then.
     */
    fun isLocationSettingsEnabled(): Boolean {
        val locationManager =
            DeviceInfo.appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isLocationEnabled
    }
}
