/*
 * Records OS notification events as a call to the wearable AnalyticsLogger and as a single debug
 * text line written through Logger. Each public method fills an ordered field map. logFields
 * renders that map behind the fixed tag, and finishLog trims the last semicolon. logExecution also
 * inserts a user-log entry between the two. Setting and cancel events go only to the text log.
 */
package app.log

import app.status.Priority
import app.userlog2.LogType
import app.wearable.log.AnalyticsLogger
import datetime2.DateTimeUtils
import kotlinx.datetime.LocalDateTime
import userlog.UserLogManager

/**
 * Each event goes to AnalyticsLogger and also becomes one "[OsNotification]" debug line
 * through Logger.
 */
object OsNotificationLogger {
    private fun logFields(fields: Map<String, String>) {
        val logBuilder = createBuilder()

        // mapOf keeps insertion order, so fields print in the order each caller lists them; title
        // finishSession and sessionID 3 render as "[OsNotification] title = finishSession;
        // sessionID = 3" once the last semicolon is dropped.
        fields.forEach { (key, value) ->
            logBuilder.append(" $key = $value;")
        }

        Logger.addLog(message = finishLog(logBuilder), level = LogLevel.Debug)
    }

    private fun finishLog(logBuilder: StringBuilder): String {
        // Only one trailing semicolon is removed; with an empty map the text is just the tag.
        val message = if (logBuilder.endsWith(';')) {
            logBuilder.toString().dropLast(1)
        } else logBuilder.toString()
        return message
    }

    private fun createBuilder(): StringBuilder {
        return StringBuilder()
            .append("[OsNotification]")
    }

    fun logDiscard(
        reason: DiscardReason,
        notifications: List<DiscardNotification>,
        localTime: LocalDateTime
    ) {
        // Analytics gets each notification as an id-to-number pair.
        AnalyticsLogger.reportNotifications(
            reason = reason.reasonText,
            notifications = notifications.map { it.id to it.number },
        )
        // The text form joins the pairs as id:number with commas, so ids a (2) and b (5) give
        // a:2,b:5; an empty list gives an empty value.
        logFields(
            fields = mapOf(
                "title" to "discardNotifications",
                "reason" to reason.reasonText,
                "notifications" to notifications.joinToString(",") { "${it.id}:${it.number}" },
                "localTime" to localTime.toString(),
            ),
        )
    }

    fun logFinishSession(
        sessionId: Byte,
        priority: Priority,
        remaining: Int,
        localTime: LocalDateTime
    ) {
        // Analytics receives the SessionPriority enum while the text line gets the code "1" to
        // "3"; a Byte id prints signed, for example -1.
        AnalyticsLogger.logSession(
            sessionId = sessionId.toString(),
            priority = priority.toPriority(),
            number = remaining,
        )
        logFields(
            fields = mapOf(
                "title" to "finishSession",
                "sessionID" to sessionId.toString(),
                "priority" to priority.priorityName(),
                "remainingNumber" to remaining.toString(),
                "localTime" to localTime.toString(),
            ),
        )
    }

    fun logExecution(
        id: String,
        priority: Priority,
        order: Int,
        wordCount: Int,
        sessionId: Byte,
        batchId: Byte,
        isCancel: Boolean,
        timeToFinish: Long,
        localTime: LocalDateTime
    ) {
        // order and wordCount are widened to Long and passed as the startTime and endTime
        // arguments.
        AnalyticsLogger.logBatch(
            id = id,
            priority = priority.toPriority(),
            startTime = order.toLong(),
            endTime = wordCount.toLong(),
            sessionId = sessionId.toString(),
            batchId = batchId.toString(),
            flag = isCancel,
            duration = timeToFinish
        )

        // Records the event in the user log only when a repository is set.
        UserLogManager.repository?.insert(LogType.OS_NOTIFICATION, DateTimeUtils.currentTimeMillis())

        logFields(
            fields = mapOf(
                "title" to "osNotificationExecution",
                "id" to id,
                "priority" to priority.priorityName(),
                "order" to order.toString(),
                "wordCount" to wordCount.toString(),
                "sessionID" to sessionId.toString(),
                "batchID" to batchId.toString(),
                "isCancel" to isCancel.toString(),
                "timeToFinish" to timeToFinish.toString(),
                "localTime" to localTime.toString(),
            ),
        )
    }

    fun logSettingChange(
        id: String,
        isMuted: Boolean?,
        beforePriority: Priority?,
        changedPriority: Priority,
        localTime: LocalDateTime
    ) {
        // Muted takes precedence over the previous priority: isMuted true with PRIORITY_2 gives
        // "off -> 2". False or null uses beforePriority, where null prints as 3, so null to
        // PRIORITY_1 gives "3 -> 1".
        val priorityChange = if (isMuted == true) {
            "off -> ${changedPriority.priorityName()}"
        } else {
            "${beforePriority.priorityName()} -> ${changedPriority.priorityName()}"
        }
        // Nothing goes to analytics for setting changes; only this text line is written.
        logFields(
            fields = mutableMapOf(
                "title" to "osNotificationSetting",
                "id" to id,
                "priority" to priorityChange,
                "localTime" to localTime.toString(),
            ),
        )
    }

    fun logCancel(id: String, isCancel: Boolean, priority: Priority?, localTime: LocalDateTime) {
        // A false isCancel writes nothing. The line shares the osNotificationSetting title with
        // logSettingChange, and a null priority prints as 3, giving "3 -> off".
        if (isCancel) {
            logFields(
                fields = mapOf(
                    "title" to "osNotificationSetting",
                    "id" to id,
                    "priority" to "${priority.priorityName()} -> off",
                    "localTime" to localTime.toString(),
                ),
            )
        }
    }

}
