/*
 * Checks whether three fixed music app packages are installed by asking PackageManager for each
 * one's package info.
 */
package externalapp

import android.content.pm.PackageManager
import app.info.DeviceInfo

/**
 * Tells whether the music apps that scenarios play through are installed.
 */
object ExternalAppUtil {
    private const val SPOTIFY_PACKAGE = "com.spotify.music"
    private const val QQ_MUSIC_PACKAGE = "com.tencent.qqmusic"
    private const val ENDEL_PACKAGE = "com.endel.endel"

    fun isSpotifyInstalled(): Boolean = isInstalled(SPOTIFY_PACKAGE)

    fun isQQMusicInstalled(): Boolean = isInstalled(QQ_MUSIC_PACKAGE)

    fun isEndelInstalled(): Boolean = isInstalled(ENDEL_PACKAGE)

    /**
     * An uninstalled package makes getPackageInfo throw NameNotFoundException, which becomes
     * false. Flags 0 ask for no extra details.
     */
    private fun isInstalled(packageName: String): Boolean =
        try {
            DeviceInfo.appContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
