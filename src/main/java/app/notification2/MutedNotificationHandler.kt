/*
 * Handles a notification from a muted app by writing a debug line and logging one MUTED discard,
 * built from the notification's key and 1, at the current time.
 */
package app.notification2

import app.log.DiscardNotification
import app.log.DiscardReason
import app.log.Logger
import app.log.OsNotificationLogger
import datetime2.DateTimeUtils
import app.keys.NotificationKeyProvider

fun showMutedNotification(notificationData: OsNotificationData) {
    Logger.d("OsNotificationApp is muted")

    OsNotificationLogger.logDiscard(
        DiscardReason.MUTED,
        listOf(DiscardNotification(NotificationKeyProvider.key(notificationData), 1)),
        DateTimeUtils.now()
    )

}
