package tracking

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityType
import app.log.Logger

/**
 * Receives the activity changes of the device session and logs them.
 */
class ActivitySource : ActivityChangeListener {
    override fun onActivityChanged(previous: ActivityType, current: ActivityType) {
        Logger.d("Activity changed: $previous -> $current")
    }
}
