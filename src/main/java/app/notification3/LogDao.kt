/*
 * Writes and reads notification log entries in AppNotificationDatabase. insert encrypts the title
 * and content with the given TextCipher, and rowMapper decrypts them on read. selectLatest returns
 * entries newer than a timestamp, up to a limit, and trimLogs and deleteOlderThan remove stored
 * rows through their queries.
 */
package app.notification3

import app.log.Logger
import app.notification2.OsNotificationLog
import app.storage.db.AppNotificationDatabase
import app.storage.db.ChangeEventAdapterHolder
import app.storage.db.PriorityAdapterHolder
import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.db.SqlDriver

class LogDao(sqlDriver: SqlDriver, private val osNotificationCipher: TextCipher) {
    private val database: AppNotificationDatabase
    /**
     * Drops the row id and decrypts the title and content with the same cipher that insert uses,
     * so the cipher must hold the key that was in use when the row was written.
     */
    private val rowMapper:
            (Long?,
             String,
             String,
             String?,
             String,
             String,
             Long) -> OsNotificationLog =
        { id, appId, appName, appIconPath, notificationTitle, notificationContent, timestamp ->
            OsNotificationLog(appId, appName, appIconPath, osNotificationCipher.decrypt(notificationTitle), osNotificationCipher.decrypt(notificationContent), timestamp)
        }

    init {
        database = AppNotificationDatabase(
            sqlDriver,
            changeEventAdapterHolder = ChangeEventAdapterHolder(EnumColumnAdapter()),
            priorityAdapterHolder = PriorityAdapterHolder(EnumColumnAdapter())
        )
    }

    fun trimLogs(limit: Long) {
        database.notificationQueries.trimLogs(limit)
    }

    fun deleteOlderThan(timestamp: Long) {
        database.notificationQueries.deleteOlderThan(timestamp)
    }

    fun insert(log: OsNotificationLog) {
        database.notificationQueries.insert(
            null,
            log.appId,
            osNotificationCipher.encrypt(log.notificationTitle),
            osNotificationCipher.encrypt(log.notificationContent),
            log.timestamp,
        )
    }

    /**
     * Both arguments pass to the query in this order, and each returned row goes through
     * rowMapper.
     */
    fun selectLatest(selectNewerThan: Long, limit: Long): List<OsNotificationLog> {
        Logger.d("selectLatestLog: $selectNewerThan, $limit")
        return database.notificationQueries.selectLatest(selectNewerThan, limit, rowMapper)
            .executeAsList()
    }
}
