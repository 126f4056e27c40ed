/*
 * Looks up an installed app's icon and label by package name, and can write an icon into the cache
 * directory as a PNG. Each lookup first asks the PackageManager for the current user, then falls
 * back to LauncherApps, which tries each user profile in the order returned. Every failure is
 * logged at debug level and becomes null, so callers see a missing result rather than an
 * exception. getCacheFile builds the target file name from the package name.
 */
package app.notification2

import android.content.Context
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import app.log.Logger
import java.io.File
import java.io.FileOutputStream

class AppIconResolver(private val context: Context) {

    /**
     * Returns the icon from the first profile where the package resolves. A profile that throws is
     * logged and skipped. The result is null if no profile resolves or the service cannot be
     * obtained.
     */
    private fun loadIconFromLauncherApps(packageName: String): Drawable? {
        val launcherApps = try {
            context.getSystemService(
                Context.LAUNCHER_APPS_SERVICE
            ) as LauncherApps
        } catch (e: Exception) {
            Logger.debug {
                "getSystemService exception: $e"
            }
            return null
        }
        val profiles = launcherApps.profiles
        for (profile in profiles) {
            try {
                val appInfo = launcherApps.getApplicationInfo(packageName, 0, profile)
                return appInfo.loadIcon(context.packageManager)
            } catch (e: Exception) {
                Logger.debug { "getApplicationInfo exception: $e" }
            }
        }

        return null
    }

    private fun loadIconFromPackageManager(packageName: String): Drawable? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            applicationInfo.loadIcon(packageManager)
        } catch (e: Exception) {
            Logger.debug { "getApplicationInfo exception: $e" }
            return null
        }
    }

    /**
     * Walks the profiles the same way as loadIconFromLauncherApps and returns the label as a
     * String.
     */
    private fun loadLabelFromLauncherApps(packageName: String): String? {
        val launcherApps = try {
            context.getSystemService(
                Context.LAUNCHER_APPS_SERVICE
            ) as LauncherApps
        } catch (e: Exception) {
            Logger.debug {
                "getSystemService exception: $e"
            }
            return null
        }
        val profiles = launcherApps.profiles
        for (profile in profiles) {
            try {
                val appInfo = launcherApps.getApplicationInfo(packageName, 0, profile)
                return appInfo.loadLabel(context.packageManager).toString()
            } catch (e: Exception) {
                Logger.debug { "getApplicationInfo exception: $e" }
            }
        }

        return null
    }

    private fun loadLabelFromPackageManager(packageName: String): String? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            applicationInfo.loadLabel(packageManager).toString()
        } catch (e: Exception) {
            Logger.debug { "getApplicationInfo exception: $e" }
            return null
        }
    }

    /**
     * LauncherApps is consulted only when PackageManager yields null, so a package found only
     * under another user profile still resolves.
     */
    fun getIcon(packageName: String): Drawable? {
        return loadIconFromPackageManager(packageName)
            ?: loadIconFromLauncherApps(packageName)
    }

    /**
     * Never null: if both lookups fail, the package name itself is returned, so
     * getLabel("com.example.x") for an uninstalled app yields "com.example.x".
     */
    fun getLabel(packageName: String): String {
        return loadLabelFromPackageManager(packageName)
            ?: loadLabelFromLauncherApps(packageName)
            ?: return packageName
    }

    fun getCacheFile(packageName: String): File {
        // For example, com.example.app maps to <cacheDir>/com.example.app.png; the name is fixed
        // per package, so a later save overwrites the earlier file.
        return File(context.cacheDir, "$packageName.png")
    }

    fun saveIconToCache(drawable: Drawable, cacheFile: File) {
        // Bounds are set to the intrinsic size so that draw fills the whole bitmap created next.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        // PNG is lossless, so the quality value 100 does not change the output; use closes the
        // stream even if compress throws.
        FileOutputStream(cacheFile).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

    }
}
