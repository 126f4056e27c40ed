/*
 * Implements the repository with three DAOs that share one SQLDelight driver: apps,
 * priority-change events and a log store that gets a cipher. The two settings flags live in
 * StorageAccess instead. Priority and mute updates first write the app row and emit a
 * setting-change log entry. They then call notifyPriorityChanged, which re-reads the app and turns
 * its state into a PriorityChange. It stores that event and passes it to the listener, if one is
 * set.
 */
package app.notification

import app.log.OsNotificationLogger
import app.notification2.AppPriorityChangedEvent
import app.notification2.OsNotificationApp
import app.notification2.OsNotificationListener
import app.notification2.OsNotificationLog
import app.notification2.PriorityChange
import app.notification3.AppRepository
import app.notification3.CipherKeyStore
import app.notification3.LogDao
import app.notification3.OsNotificationAppRepository
import app.notification3.OsNotificationDriverFactory
import app.status.Priority
import app.storage.StorageAccess
import com.squareup.sqldelight.db.SqlDriver
import datetime2.DateTimeUtils

/**
 * The default DAOs are built from the sqlDriver parameter, so passing only a driver routes all
 * three to it. The default log DAO also gets a newly created cipher.
 */
class OsNotificationRepositoryImpl(
    sqlDriver: SqlDriver = OsNotificationDriverFactory.createDriver(),
    osNotificationAppDao: OsNotificationAppRepository = OsNotificationAppRepository(sqlDriver),
    appPriorityChangedEventDao: AppRepository = AppRepository(sqlDriver),
    osNotificationLogDao: LogDao = LogDao(sqlDriver, CipherKeyStore().createCipher())
) : OsNotificationRepository {

    private val appDao = osNotificationAppDao
    private val priorityEventDao = appPriorityChangedEventDao
    private val logDao = osNotificationLogDao
    /**
     * Only one listener is held, and setListener replaces any earlier one.
     */
    private var listener: OsNotificationListener? = null

    override fun saveApp(app: OsNotificationApp) {
        appDao.insert(app)
    }

    override fun getAllApps(): List<OsNotificationApp> {
        return appDao.getAll()
    }

    override fun getApp(appId: String): OsNotificationApp? {
        return appDao.getByAppId(appId)
    }

    override fun getAppsByPriority(priority: Priority): List<OsNotificationApp> {
        return appDao.getByPriority(priority)
    }

    override fun removeApps(appIdList: List<String>) {
        appDao.deleteByAppIds(appIdList)
    }

    override fun updatePriority(appId: String, priority: Priority) {

        // save old data first
        val oldApp = appDao.getByAppId(appId)

        // This runs after the read above, so the log gets the values from before the update. For
        // an unknown app id they are null, and notifyPriorityChanged then returns without storing
        // an event.
        appDao.updatePriority(appId, priority)

        // log changes
        OsNotificationLogger.logSettingChange(
            appId,
            oldApp?.isMuted,
            oldApp?.priority,
            priority,
            DateTimeUtils.now()
        )
        notifyPriorityChanged(appId)
    }

    override fun getPriorityChangedEvents(): List<AppPriorityChangedEvent> {
        return priorityEventDao.getAll()
    }

    override fun clearPriorityChanges() {
        priorityEventDao.deleteAll()
    }

    override fun removePriorityChanges(appId: String) {
        priorityEventDao.deleteApp(appId)
    }
    override fun updateSubscription(appId: String, isMuted: Boolean) {

        // The row is read again after this write, so the logged priority is the stored one.
        appDao.updateSeen(appId, isMuted)

        // log changes
        val app = appDao.getByAppId(appId)
        OsNotificationLogger.logCancel(
            appId,
            isMuted,
            app?.priority,
            DateTimeUtils.now()
        )
        // Mute changes use the same event path, so muting yields ToMute whatever the app's
        // priority.
        notifyPriorityChanged(appId)
    }

    /**
     * Stores the app's new setting as its priority change event and hands it to the listener.
     */
    private fun notifyPriorityChanged(appId: String) {
        val app = appDao.getByAppId(appId) ?: return
        // Mute takes precedence. For example, a muted PRIORITY_2 app gives ToMute, and the same
        // app unmuted gives ToPriority2. With no else branch, the when must cover every Priority
        // value.
        val changeEvent = if (app.isMuted) PriorityChange.ToMute else when (app.priority) {
            Priority.PRIORITY_1 -> PriorityChange.ToPriority1
            Priority.PRIORITY_2 -> PriorityChange.ToPriority2
            Priority.PRIORITY_3 -> PriorityChange.ToPriority3
        }
        val event = AppPriorityChangedEvent(app.appId, app.appName, changeEvent, DateTimeUtils.currentTimeMillis())
        // The event is stored before the listener runs, so a listener calling
        // getPriorityChangedEvents already sees it.
        priorityEventDao.insert(event)
        listener?.onAppPriorityChanged(event)
    }

    override fun setAllOsNotificationsMuted(muted: Boolean) {
        StorageAccess.putBoolean(
            "key_is_all_os_notification_muted",
            muted
        )
    }

    /**
     * This reads false until setAllOsNotificationsMuted has stored a value under the same key.
     */
    override fun isAllOsNotificationsMuted(): Boolean {
        return StorageAccess.getBoolean(
            "key_is_all_os_notification_muted",
            false
        )
    }

    override fun setFirstTimeReadingDone(done: Boolean) {
        StorageAccess.putBoolean(
            "key_is_first_time_reading_done",
            done
        )
    }

    override fun isFirstTimeReadingDone(): Boolean {
        return StorageAccess.getBoolean(
            "key_is_first_time_reading_done",
            false
        )
    }

    override fun insertLog(log: OsNotificationLog) {
        logDao.insert(log)
    }

    override fun getRecentLogs(): List<OsNotificationLog> {
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. The result becomes the newer-than bound,
        // and at most 300 rows come back.
        val oneWeekAgo = DateTimeUtils.elapsedSince(604800000L)
        return logDao.selectLatest(
            selectNewerThan = oneWeekAgo,
            limit = 300L
        )
    }

    override fun deleteOldLogs(timestamp: Long) {
        logDao.deleteOlderThan(timestamp)
    }

    override fun trimLogs(limit: Long) {
        logDao.trimLogs(limit)
    }

    override fun setListener(listener: OsNotificationListener) {
        this.listener = listener
    }

    override fun removeListener(listener: OsNotificationListener) {
        this.listener = null
    }
}
