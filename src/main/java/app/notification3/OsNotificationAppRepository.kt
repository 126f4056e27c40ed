/*
 * Keeps per-app notification entries in AppNotificationDatabase: name, icon path, mute flag,
 * priority and latest received time. insert stores each app with a collation key built from its
 * name by LanguageUtils. All reads map rows through appFactory. Updates change the seen flag or
 * the priority of one app by id, and deleteByAppIds removes several apps in one call.
 */
package app.notification3

import app.notification2.OsNotificationApp
import app.status.Priority
import app.storage.db.AppNotificationDatabase
import app.storage.db.ChangeEventAdapterHolder
import app.storage.db.PriorityAdapterHolder
import com.squareup.sqldelight.EnumColumnAdapter
import com.squareup.sqldelight.db.SqlDriver
import localization.LanguageUtils

class OsNotificationAppRepository(sqlDriver: SqlDriver) {
    private val database: AppNotificationDatabase
    /**
     * Shared by getAll, getByAppId and getByPriority. Its seven parameters follow the query
     * columns, and the trailing ByteArray is ignored, so OsNotificationApp never carries it.
     */
    private val appFactory: (
        String,
        String,
        String?,
        Boolean,
        Priority,
        Long,
        ByteArray?
    ) -> OsNotificationApp = { appId, appName, appIconPath, isMuted, priority, latestReceivedTimestamp, _ ->
        OsNotificationApp(appId, appName, appIconPath, isMuted, priority, latestReceivedTimestamp)
    }
    /**
     * Builds the collation key that is stored beside each app name.
     */
    private val dataCodec = LanguageUtils()

    init {
        database = AppNotificationDatabase(
            sqlDriver,
            changeEventAdapterHolder = ChangeEventAdapterHolder(EnumColumnAdapter()),
            priorityAdapterHolder = PriorityAdapterHolder(EnumColumnAdapter()),
        )
    }

    fun deleteByAppIds(appIdList: List<String>) {
        database.notificationQueries.deleteByAppIds(appIdList)
    }

    /**
     * Insert OsNotificationApp model.
     */
    fun insert(osNotificationApp: OsNotificationApp) {
        // The key is recomputed on every insert, so a new name always gets a matching key.
        val appNameCollate = dataCodec.toCollationKey(osNotificationApp.appName)
        database.notificationQueries.insertApp(
            osNotificationApp.appId,
            osNotificationApp.appName,
            osNotificationApp.appIconPath,
            osNotificationApp.isMuted,
            osNotificationApp.priority,
            osNotificationApp.latestReceivedTimestamp,
            appNameCollate,
        )
    }

    fun getAll(): List<OsNotificationApp> {
        return database.notificationQueries.getAllApps(appFactory)
            .executeAsList()
    }

    fun getByAppId(appId: String): OsNotificationApp? {
        return database.notificationQueries.getByAppId(appId, appFactory)
            .executeAsOneOrNull()
    }

    fun getByPriority(priority: Priority): List<OsNotificationApp> {
        return database.notificationQueries.getByPriority(priority, appFactory)
            .executeAsList()
    }

    /**
     * Update seen information of an app for [OsNotificationApp].
     */
    fun updateSeen(appId: String, seen: Boolean) {
        // The query takes the new value first and the app id second.
        database.notificationQueries.updateSeen(seen, appId)
    }

    /**
     * Update priority of an app for [OsNotificationApp].
     */
    fun updatePriority(appId: String, priority: Priority) {
        database.notificationQueries.updatePriority(priority, appId)
    }
}
