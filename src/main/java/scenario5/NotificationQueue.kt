/*
 * Holds pending scenario notifications in arrival order, each stamped with the time it was added.
 * Adding a notification first drops any earlier entry from the same app with the same non-null
 * notificationId. Callers then take the newest entry of a given priority, prune entries whose
 * effective time has passed, or drop untimed entries of a priority.
 */
package scenario5

import activity.ScenarioConfig
import activity.ScenarioNotification
import app.log.Logger
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class NotificationQueue {

    /**
     * Pairs a notification with its optional config; createdAt is the reference point for the
     * timeout check in removeExpired.
     */
    data class NotificationItem(
        val notification: ScenarioNotification,
        val scenarioConfig: ScenarioConfig?,
        val createdAt: Instant
    )

    private val items = mutableListOf<NotificationItem>()

    fun addNotification(notification: ScenarioNotification, scenarioConfig: ScenarioConfig?) {
        Logger.v("[BEGIN]addScenarioNotification notification=$notification itemList=$items")

        // 同じアプリ・同じnotificationIdのアイテムを削除
        val notificationId = notification.notificationId
        /**
         * A null notificationId never replaces anything, so two such notifications from one app
         * both stay queued.
         */
        if (notificationId != null) {
            items.removeAll {
                it.notification.appId == notification.appId && it.notification.notificationId == notificationId
            }
        }

        val now = Clock.System.now()
        items.add(NotificationItem(notification, scenarioConfig, now))

        Logger.v("[END]addScenarioNotification itemList=$items")
    }

    fun clear() {
        items.clear()
    }

    /**
     * 指定した優先度のアイテムを取り出す。
     * 無い場合はnullを返す。
     */
    fun takeByPriority(priorityValue: Int): NotificationItem? {
        // lastOrNull picks the most recently added match, so entries of one priority come out
        // newest first.
        val targetItem =
            items.lastOrNull { it.notification.priority == priorityValue }
        if (targetItem != null) {
            items.remove(targetItem)
        }
        return targetItem
    }

    fun removeExpired() {
        val now = Clock.System.now()
        items.removeAll { item ->
            val elapsed = now.toEpochMilliseconds() - item.createdAt.toEpochMilliseconds()

            // An item without effectiveTimeMs never expires here; it leaves only through
            // takeByPriority, removeByPriority or clear.
            val timeout = item.notification.effectiveTimeMs ?: return@removeAll false
            // Strictly greater elapsed time is needed: created at 1000 ms with timeout 5000, the
            // item is kept at 6000 ms and removed at 6001 ms.
            return@removeAll timeout < elapsed
        }
    }

    /**
     * 有効時間が未設定で、指定した優先度のアイテムを削除する
     *
     * @param priority 削除対象の優先度
     */
    fun removeByPriority(priority: Int) {
        // Timed items are kept even when their priority matches; they are left for removeExpired.
        items.removeAll { item ->
            if (item.notification.effectiveTimeMs == null && item.notification.priority == priority) {
                return@removeAll true
            }
            return@removeAll false
        }
    }
}
