/*
 * Reads the app's package name from the shared application context and reports support as always
 * true.
 */
package app.notification2

import app.info.DeviceInfo

object AppInfo {
    val packageName: String
        get() = DeviceInfo.appContext.packageName
    
    val isSupported: Boolean
        get() = true
}
