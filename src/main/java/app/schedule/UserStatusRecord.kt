/*
 * Defines a record holding an isOn flag and a userStatus string limited by 1 and 128, plus the
 * inherited localTime, under kind code 24010.
 */
package app.schedule

import metadata.BooleanRestriction
import metadata.RecordKey
import metadata.StringRestriction

class UserStatusRecord : IndexRecord<UserStatusRecord>(
    BooleanRestriction(Index.IsOn, true),
    StringRestriction(Index.UserStatus, true, null, 1, 128)
) {

    private enum class Index(override val keyName: String) : RecordKey {
        IsOn("isOn"),
        UserStatus("userStatus")
    }

    override fun getKind(): Int = 24010

    /**
     * The setters return UserStatusRecord, so flag and status can be set in one chain.
     */
    fun setIsOn(isOn: Boolean): UserStatusRecord = setBoolean(Index.IsOn.keyName, isOn)

    fun setUserStatus(userStatus: String): UserStatusRecord = setString(Index.UserStatus.keyName, userStatus)
}
