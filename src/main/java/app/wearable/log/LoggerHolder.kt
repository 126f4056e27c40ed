/*
 * Holds the process-wide EventLogger in an atomic slot, which stays null until
 * AnalyticsLogger.setLogger stores one.
 */
package app.wearable.log

import java.util.concurrent.atomic.AtomicReference as AtomicRef

object LoggerHolder {
    val holder: AtomicRef<EventLogger?> = AtomicRef(null)
}
