/*
 * Declares storage for apps that post OS notifications, with their priority and mute state, the
 * priority-change events derived from them, a notification log, two boolean settings and one
 * change listener. It extends OsNotificationListener, so any implementation is itself a listener
 * of that type.
 */
package app.notification

import app.notification2.AppPriorityChangedEvent
import app.notification2.OsNotificationApp
import app.notification2.OsNotificationListener
import app.notification2.OsNotificationLog
import app.status.Priority

interface OsNotificationRepository : OsNotificationListener {
    // App management
    fun saveApp(app: OsNotificationApp)
    fun getAllApps(): List<OsNotificationApp>
    /**
     * The result is nullable, so callers must handle an app id that was never saved.
     */
    fun getApp(appId: String): OsNotificationApp?
    fun getAppsByPriority(priority: Priority): List<OsNotificationApp>
    fun removeApps(appIdList: List<String>)


    // Priority management
    fun updatePriority(appId: String, priority: Priority)
    fun getPriorityChangedEvents(): List<AppPriorityChangedEvent>
    fun clearPriorityChanges()
    fun removePriorityChanges(appId: String)

    // Subscription management
    fun updateSubscription(appId: String, isMuted: Boolean)
    fun setAllOsNotificationsMuted(muted: Boolean)
    fun isAllOsNotificationsMuted(): Boolean

    // Log management
    fun insertLog(log: OsNotificationLog)
    fun getRecentLogs(): List<OsNotificationLog>
    /**
     * The timestamp is a cutoff: the implementation passes it to deleteOlderThan.
     */
    fun deleteOldLogs(timestamp: Long)
    /**
     * Keeps only the newest `limit` log entries.
     */
    fun trimLogs(limit: Long)

    // Settings
    fun setFirstTimeReadingDone(done: Boolean)
    fun isFirstTimeReadingDone(): Boolean

    // Listener
    fun setListener(listener: OsNotificationListener)
    fun removeListener(listener: OsNotificationListener)
}
