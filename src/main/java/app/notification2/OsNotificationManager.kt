/*
 * Receives notifications through the NotificationEventHandler callbacks, keeps a per-app record
 * for each package, and then either stores and forwards each notification or logs it as muted.
 * Construction connects a NotificationForwarder to an AccessibilityTargetFilter built around this
 * manager, and registers the manager with the demo poster. Two stores are used: the DAO holds
 * pending notification rows, while the Koin-resolved repository keeps app records, play logs and
 * global flags. A single optional listener receives posted and removed events.
 */
package app.notification2

import app.ble3.BleController
import app.log.Logger
import app.notification.OsNotificationRepository
import app.notification3.DatabaseProvider
import app.notification3.OsNotificationDao
import app.status.Priority
import app.info.DeviceInfo
import org.koin.core.component.KoinComponent
import java.util.Calendar

class OsNotificationManager(
    bleConnectionManager: BleController,
    osNotificationDb: DatabaseProvider
) : NotificationEventHandler, KoinComponent {

    private val notificationCenter: NotificationForwarder
    private val dataListener: AccessibilityTargetFilter
    private var listener: OsNotificationDataListener? = null

    /**
     * DAO for pending notification rows, created once from the DatabaseProvider passed in.
     */
    private val repository: OsNotificationDao
    private var iconCache : AppIconResolver
    private val storeLazy = lazy() {
        getKoin().get<OsNotificationRepository>(OsNotificationRepository::class, null, null)
    }
    /**
     * The repository is resolved from Koin on first access and serves app records, logs and the
     * mute and reading flags.
     */
    private val store get() = storeLazy.value

    /**
     * This manager is handed to the filter and to the demo poster while construction is still
     * running, so both hold a reference to it from then on.
     */
    init {
        val deviceInfo = DeviceInfo
        notificationCenter = NotificationForwarder(deviceInfo.getContext())
        dataListener = AccessibilityTargetFilter(this)
        repository = osNotificationDb.createDao()

        notificationCenter.setListener(dataListener)
        iconCache = AppIconResolver(deviceInfo.getContext())
        demo.DemoNotificationPoster.setListener(this)

    }

    /**
     * Returns the cached file's path if the file exists. Otherwise it fetches the icon, returns
     * null when none is available, and writes the icon to that same file before returning its
     * path.
     */
    private fun cacheIconPath(packageName: String): String? {
        val iconFile = iconCache.getCacheFile(packageName)
        if (iconFile.exists()) return iconFile.absolutePath
        val icon = iconCache.getIcon(packageName) ?: return null
        iconCache.saveIconToCache(icon, iconFile)
        return iconFile.absolutePath
    }

    /**
     * Creates the app record the first time a package is seen, taking the notify flag and priority
     * from NotificationPriorityFilter. Later calls use copy, so they refresh only the label, icon
     * path and timestamp, and every other stored field is kept.
     */
    private fun saveNotification(notificationData: OsNotificationData) {
        val iconPath = cacheIconPath(notificationData.packageName)
        val app = store.getApp(notificationData.packageName)
        if (app == null) {
            store.saveApp(
                OsNotificationApp(
                    notificationData.packageName,
                    iconCache.getLabel(notificationData.packageName),
                    iconPath,
                    NotificationPriorityFilter.shouldNotify(notificationData.packageName),
                    NotificationPriorityFilter.getPriority(notificationData.packageName),
                    currentTimeMillis())
            )
        } else {
            store.saveApp(
                app.copy(
                    appName =  iconCache.getLabel(notificationData.packageName),
                    appIconPath = iconPath,
                    latestReceivedTimestamp = currentTimeMillis()
                )
            )
        }

    }

    /**
     * Epoch milliseconds; the value does not depend on the Calendar's time zone.
     */
    private fun currentTimeMillis() : Long = Calendar.getInstance().timeInMillis

    /**
     * The record is saved before the mute checks, so muted notifications still refresh the app's
     * label, icon and timestamp. Global mute returns without a discard log, per-app mute logs a
     * discard, and only unmuted notifications reach the DAO and the listener.
     */
    override fun onNotificationShown(rawNotificationData: OsNotificationData) {
        Logger.d("onFilteredNotificationPosted")
        saveNotification(rawNotificationData)
        if (store.isAllOsNotificationsMuted()) {
            Logger.d("isAllOsNotificationMuted: true")
            return
        }
        // Re-reads the record just saved; a null result is treated the same as a muted app.
        val notificationRecord = store.getApp(rawNotificationData.packageName)
        if (notificationRecord == null || notificationRecord.isMuted) {
            showMutedNotification(rawNotificationData)
            return
        }

        repository.insert(rawNotificationData)
        listener?.onNotificationPosted(rawNotificationData)
    }

    /**
     * Only the listener is told; the pending DAO row is not deleted here.
     */
    override fun onNotificationDismissed(rawNotificationData: OsNotificationData) {
        Logger.d("onFilteredNotificationRemoved")
        listener?.onNotificationRemoved(rawNotificationData)
    }

    override fun onNotificationSkipped(
        notificationData: OsNotificationData,
        reason: SkipReason
    ) {
    }

    /**
     * The log stores the spoken playText rather than contentText, leaves the third field null, and
     * is stamped with the current time.
     */
    fun markPlayCompleted(rawNotificationData: OsNotificationData, playText: String) {
        Logger.d("setOsNotificationPlayCompleted")
        val log = OsNotificationLog(rawNotificationData.packageName,
            rawNotificationData.appName,
            null,
            rawNotificationData.contentTitle,
            playText,
            currentTimeMillis())
        store.insertLog(log)
    }

    fun clearCache() {
    }

    fun deleteOlderThan(timestamp: Long) {
        Logger.d("deleteOlderOsNotification timestamp: $timestamp")
        store.deleteOldLogs(timestamp)
    }

    fun deletePendingNotification(rawNotificationData: OsNotificationData) {
        Logger.d("deletePendingOsNotification")
        repository.deleteById(rawNotificationData.id)
    }

    /**
     * Deletes every pending row for each package named in the list, not just the notifications
     * that were passed in.
     */
    fun deleteByPackageNames(notifications: List<OsNotificationData>) {
        Logger.d("deleteOsNotificationByPackageName")
        repository.deleteByPackages( notifications.map{ it.packageName});
    }

    fun trimToLimit(limit: Long) {
        Logger.d("deleteOlderOsNotification limit: $limit")
        store.trimLogs(limit)
    }

    fun deleteAllNotifications() {
        Logger.d("deletePendingOsNotification")
        repository.deleteAll()
    }

    fun getNotificationRecord(rawNotificationData: OsNotificationData): OsNotificationApp? {
        return store.getApp(rawNotificationData.packageName)
    }

    fun getAllNotifications(): List<OsNotificationData> {
        return repository.getAll()
    }

    /**
     * Gathers the app IDs at the given priority, loads their pending rows, and keeps only rows
     * received strictly after limitTimestamp. With a limit of 1000, rows at 900 and 1000 are
     * dropped and a row at 1001 is kept. When no app has that priority, the method returns an
     * empty list without querying the DAO.
     */
    fun getExpiredNotifications(
        priority: Priority,
        limitTimestamp: Long
    ): List<OsNotificationData> {
        val notificationRecords = store.getAppsByPriority(priority)
        if (notificationRecords.isEmpty()) return emptyList()
        val packageNames = notificationRecords.map { it.appId }
        val notificationData = repository.getByPackages(packageNames)
        return notificationData.filter {limitTimestamp < it.receivedTimestamp }
    }

    fun getNotificationsByAppIds(appIdList: List<String>): List<OsNotificationData> {
        return repository.getByPackages(appIdList)
    }


    fun isAllMuted(): Boolean {
        return store.isAllOsNotificationsMuted()
    }

    fun hasPendingNotifications(): Boolean {
        return store.isFirstTimeReadingDone()
    }


    fun setCancelDescriptionPlayed(value: Boolean) {
        store.setFirstTimeReadingDone(value)
    }

    /**
     * A new listener replaces the previous one; null stops delivery of posted and removed events.
     */
    fun setListener(listener: OsNotificationDataListener?) {
        this.listener = listener
    }

    fun start() {
    }

    fun stop() {

    }
}
