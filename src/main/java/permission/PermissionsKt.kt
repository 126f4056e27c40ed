/*
 * Reports whether this context holds the named permission, using the package manager's granted
 * result.
 */
package permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

public fun Context.hasPermission(permissionType: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permissionType) ==
      PackageManager.PERMISSION_GRANTED
}
