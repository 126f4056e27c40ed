/*
 * A read-only record of one OS notification; data-class equality compares all thirteen fields, so
 * posts differing only in timestamp are unequal.
 */
package app.notification2

data class OsNotificationData(
    val id: String,
    val androidNotificationId: Int,
    val packageName: String,
    val appName:String,
    val contentTitle:String,
    val contentText:String,
    val channelId: String?,
    val category: String?,
    val receivedTimestamp:Long,
    val isForeground:Boolean,
    val isGroupSummary:Boolean,
    val style: OsNotificationStyle?,
    val messagingPerson: String?,
)
