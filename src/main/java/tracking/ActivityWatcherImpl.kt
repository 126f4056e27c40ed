package tracking

import activity.tracking.ActivityTracker

/**
 * Adds the source as a listener of the tracker on subscribe and removes it on cleanup.
 */
class ActivityWatcherImpl(
    private val source: ActivitySource,
    private val activityRepo: ActivityTracker
) : ActivityWatcher {

    override fun subscribe() = activityRepo.addListener(source)

    override fun cleanup() = activityRepo.removeListener(source)
}
