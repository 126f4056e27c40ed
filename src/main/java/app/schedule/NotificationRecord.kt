/*
 * Defines a notification record with a reason string limited by 1 and 256 and a list of
 * IdNumberQuery entries limited by 0 and 20, plus the inherited localTime, under kind code 24015.
 */
package app.schedule

import index.IdNumberQuery
import metadata.ListRestriction
import metadata.RecordKey
import metadata.StringRestriction

class NotificationRecord : IndexRecord<NotificationRecord>(
    StringRestriction(Index.Reason, true, null, 1, 256),
    ListRestriction(Index.Notifications, true, 0, 20)
) {

    private enum class Index(override val keyName: String) : RecordKey {
        Reason("reason"),
        Notifications("notifications")
    }

    override fun getKind(): Int = 24015

    /**
     * The setter's parameter type is List<IdNumberQuery>; setList stores it under the
     * notifications key.
     */
    fun setNotifications(notifications: List<IdNumberQuery>): NotificationRecord =
        setList(Index.Notifications.keyName, notifications)

    fun setReason(reason: String): NotificationRecord = setString(Index.Reason.keyName, reason)
}
