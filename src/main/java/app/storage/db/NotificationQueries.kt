/*
 * Declares the statements of the app-notification database over three kinds of rows. These are
 * per-app records with a mute flag, priority and collation key; priority change events with a
 * timestamp; and notification log entries. Each read returns a Query built by the caller's mapper,
 * which receives the columns in the order listed. selectLatest's mapper also receives the app's
 * name and icon path next to each log entry.
 */
package app.storage.db

import app.notification2.PriorityChange
import app.status.Priority
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface NotificationQueries : Transacter {
    /**
     * Removes every priority change event.
     */
    fun deleteAll()

    /**
     * Takes a collection of app ids, whereas deleteByAppId takes a single one.
     */
    fun deleteByAppIds(appId: Collection<String>)

    fun insertApp(
        appId: String,
        appName: String,
        appIconPath: String?,
        isMuted: Boolean,
        priority: Priority,
        latestReceivedTimestamp: Long,
        collationKey: ByteArray?,
    )

    /**
     * The mapper receives the app columns in the same order as insertApp's parameters;
     * collationKey arrives as nullable bytes.
     */
    fun <T : Any> getAllApps(mapper: (appId: String, appName: String, appIconPath: String?, isMuted: Boolean, priority: Priority, latestReceivedTimestamp: Long, collationKey: ByteArray?) -> T): Query<T>

    fun <T : Any> getByAppId(
        appId: String,
        mapper: (appId: String, appName: String, appIconPath: String?, isMuted: Boolean, priority: Priority, latestReceivedTimestamp: Long, collationKey: ByteArray?) -> T,
    ): Query<T>

    fun <T : Any> getByPriority(
        priority: Priority,
        mapper: (appId: String, appName: String, appIconPath: String?, isMuted: Boolean, priority: Priority, latestReceivedTimestamp: Long, collationKey: ByteArray?) -> T,
    ): Query<T>

    /**
     * Reads priority change events rather than app records; the mapper gets each event as a
     * PriorityChange.
     */
    fun <T : Any> getAll(mapper: (appId: String, appName: String, changeEvent: PriorityChange, timestamp: Long) -> T): Query<T>

    fun insertEvent(
        appId: String,
        appName: String,
        changeEvent: PriorityChange,
        timestamp: Long,
    )

    /**
     * The newest log entries at or after the timestamp, capped at limit, with the app's name and
     * icon path.
     */
    fun <T : Any> selectLatest(
        timestamp: Long,
        limit: Long,
        mapper: (id: Long?, appId: String, appName: String, appIconPath: String?, notificationTitle: String, notificationContent: String, timestamp: Long) -> T,
    ): Query<T>

    /**
     * Removes the log entries older than the timestamp.
     */
    fun deleteOlderThan(timestamp: Long)

    /**
     * Keeps only the newest `limit` log entries.
     */
    fun trimLogs(limit: Long)

    fun deleteByAppId(appId: String)

    fun updatePriority(
        priority: Priority,
        appId: String,
    )

    /**
     * Sets the isMuted column for the app matching appId.
     */
    fun updateSeen(
        isMuted: Boolean,
        appId: String,
    )

    /**
     * Adds a log entry; id is nullable here, and selectLatest's mapper also receives it as
     * nullable.
     */
    fun insert(
        id: Long?,
        appId: String,
        notificationTitle: String,
        notificationContent: String,
        timestamp: Long,
    )
}
