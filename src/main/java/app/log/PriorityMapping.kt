/*
 * Converts Priority into the text code and the SessionPriority used by the notification logs; the
 * public functions simply wrap the private ones.
 */
package app.log

import app.status.Priority
import app.wearable.log.SessionPriority

/**
 * Priority から優先度コード ("1"/"2"/"3") を取得
 */
private fun Priority?.priorityCode(): String = when (this) {
    Priority.PRIORITY_1 -> "1"
    Priority.PRIORITY_2 -> "2"
    Priority.PRIORITY_3 -> "3"
    // A missing priority prints the same as PRIORITY_3.
    null -> "3"
}

/**
 * Priority から SessionPriority enum を取得
 */
private fun Priority.toPriorityEnum(): SessionPriority = when (this) {
    Priority.PRIORITY_1 -> SessionPriority.Priority1
    Priority.PRIORITY_2 -> SessionPriority.Priority2
    Priority.PRIORITY_3 -> SessionPriority.Priority3
}

fun Priority?.priorityName(): String = priorityCode()
fun Priority.toPriority(): SessionPriority = toPriorityEnum()
