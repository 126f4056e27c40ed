/*
 * Process-wide holder of one availability value, starting as UNDEFINED and replaced by each
 * setUserStatus call.
 */
package app.user

import app.status.Availability

object UserStatusHolder {

    private var userStatus: Availability = Availability.UNDEFINED

    fun setUserStatus(userStatus: Availability) {
        this.userStatus = userStatus
    }

}
