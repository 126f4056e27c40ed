/*
 * Delays each target notification by a fixed time before reporting it as shown, and cancels the
 * delay when a notification with the same key arrives or the notification is removed first. A
 * subclass decides, through classify, whether a notification is handled; every other class is
 * reported to the listener as skipped with the matching reason. One lock guards two collections:
 * the pending delayed jobs, keyed by notification key, and the notifications already shown. A
 * shown notification stays in the shown list until a removal with the same content key reports it
 * as dismissed.
 */
package app.notification2

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import notificationkey.NotificationKeys

/**
 * The subclass must supply coroutineContext, because launch below runs in that context.
 */
abstract class AbstractOsNotificationFilter(
    private val listener: NotificationEventHandler,
    private val delayDurationInMills: Long
) : CoroutineScope, NotificationListener {

    protected val scope: CompletableJob = Job()
    private val lock = ReentrantLock()
    /**
     * Holds notifications that are still waiting out the delay, together with the job that will
     * show them.
     */
    private val jobs = mutableMapOf<String, Pair<OsNotificationData, Job>>()
    /**
     * Holds notifications already reported as shown, so a later removal can be reported as a
     * dismissal.
     */
    private val pendingData = mutableListOf<OsNotificationData>()

    protected enum class Classification {
        TARGET,
        PAST_TIME,
        BEFORE_SETUP,
        ACCESSIBILITY_ENABLED,
        NOT_TARGET,
        MY_NOTIFICATION
    }

    protected abstract fun classify(data: OsNotificationData): Classification

    private fun findSameIdJob(
        data: OsNotificationData,
        jobMap: Map<String, Pair<OsNotificationData, Job>>
    ): Pair<Pair<OsNotificationData, Job>, SkipReason>? =
        jobMap[dataKey(data)]?.to(SkipReason.SAME_ID)

    private fun dataKey(data: OsNotificationData): String = NotificationKeys.key(data)

    override fun onNotificationReceived(data: OsNotificationData) {
        when (classify(data)) {
            Classification.TARGET -> {
                lock.withLock {
                    val sameIdJob = findSameIdJob(data, jobs)
                    // Example with a delay of 3000 ms: A arrives at 0 ms and an update with the
                    // same key arrives at 1000 ms. A is skipped with SAME_ID, and the update is
                    // shown at 4000 ms.
                    if (sameIdJob != null) {
                        val (item, reason) = sameIdJob
                        val (old, job) = item
                        job.cancel()
                        jobs.remove(dataKey(old))
                        listener.onNotificationSkipped(old, reason)
                    }
                    // 一定時間待ってから表示を通知する
                    val job = launch {
                        delay(delayDurationInMills)
                        // The lock is taken again because this code runs after the delay, outside
                        // the caller's lock.
                        lock.withLock {
                            listener.onNotificationShown(data)
                            jobs.remove(dataKey(data))
                            pendingData.add(data)
                        }
                    }
                    // The job is stored while the lock is still held, so the coroutine cannot
                    // remove the entry before it has been added.
                    jobs[dataKey(data)] = data to job
                }
            }
            Classification.NOT_TARGET -> listener.onNotificationSkipped(data, SkipReason.NOT_TARGET)
            Classification.PAST_TIME -> listener.onNotificationSkipped(data, SkipReason.PAST_TIMESTAMP)
            Classification.BEFORE_SETUP -> listener.onNotificationSkipped(data, SkipReason.BEFORE_SETUP)
            Classification.ACCESSIBILITY_ENABLED -> listener.onNotificationSkipped(data, SkipReason.ACCESSIBILITY_ENABLED)
            Classification.MY_NOTIFICATION -> listener.onNotificationSkipped(data, SkipReason.MY_NOTIFICATION)
        }
    }

    override fun onNotificationRemoved(data: OsNotificationData) {
        when (classify(data)) {
            Classification.TARGET -> {
                lock.withLock {
                    // A job that is still pending means the notification was never shown, so it is
                    // reported as skipped and not as dismissed.
                    val job = jobs[dataKey(data)]
                    if (job != null) {
                        job.second.cancel()
                        jobs.remove(dataKey(data))
                        listener.onNotificationSkipped(job.first, SkipReason.REMOVED)
                    } else {
                        // Shown notifications are matched by content key, not by the notification
                        // key. A removal that matches neither a pending job nor a shown
                        // notification reports nothing.
                        val contentKey = NotificationKeys.contentKey(data)
                        val saidIndex = pendingData.indexOfFirst { NotificationKeys.contentKey(it) == contentKey }
                        // 表示済みの通知であれば削除を通知する
                        if (saidIndex >= 0) {
                            listener.onNotificationDismissed(data)
                            pendingData.removeAt(saidIndex)
                        }
                    }
                }
            }
            Classification.NOT_TARGET -> listener.onNotificationSkipped(data, SkipReason.NOT_TARGET)
            Classification.PAST_TIME -> listener.onNotificationSkipped(data, SkipReason.PAST_TIMESTAMP)
            Classification.BEFORE_SETUP -> listener.onNotificationSkipped(data, SkipReason.BEFORE_SETUP)
            Classification.ACCESSIBILITY_ENABLED -> listener.onNotificationSkipped(data, SkipReason.ACCESSIBILITY_ENABLED)
            Classification.MY_NOTIFICATION -> listener.onNotificationSkipped(data, SkipReason.MY_NOTIFICATION)
        }
    }
}
