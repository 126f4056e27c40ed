package app.wearable.log

import atomic.AtomicRef
import atomic.createAtomicRef

object LoggerHolder {
    /**
     * Starts out null, so all AnalyticsLogger calls do nothing until setLogger runs.
     */
    val holder: AtomicRef<EventLogger?> = createAtomicRef(null)
}
