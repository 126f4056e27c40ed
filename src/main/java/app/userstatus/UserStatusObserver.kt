/*
 * Callback that receives the combined availability from UserStatusManager when it changes.
 */
package app.userstatus

import app.status.Availability

interface UserStatusObserver {
    fun onStatusChanged(userStatus: Availability)
}
