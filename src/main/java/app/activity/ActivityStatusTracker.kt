/*
 * Maps activity changes reported by the activity repository to an availability status while the
 * plugin runs. onStart registers a listener. Each change moves the current activity into previous,
 * logs the transition and picks a status through updateStatus. onStop unregisters the listener and
 * sets the status field back to NEUTRAL directly.
 */
package app.activity

import app.status.Availability
import app.userstatus.UserStatusManager
import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityTracker
import activity.tracking.ActivityType
import app.log.LogLevel
import app.log.Logger
import plugin.BasePlugin

class ActivityStatusTracker(
    userStatusManager: UserStatusManager,
    private val activityRepo: ActivityTracker
) : BasePlugin(userStatusManager) {

    private val tag = ActivityStatusTracker::class.simpleName!!

    // Plugin state
    override var status: Availability = Availability.NEUTRAL
    private var previousActivity = ActivityType.NONE
    private var currentActivity = ActivityType.NONE

    // Activity listener
    private val activityListener = object : ActivityChangeListener {
        // The listener's own previous value is ignored; previous is tracked locally from the last
        // delivered change, so it stays NONE until the first event.
        override fun onActivityChanged(previousActivity: ActivityType, newActivity: ActivityType) = handleActivityChange(newActivity)
    }

    // Plugin implementation

    override fun onStart() {
        activityRepo.addListener(activityListener)
    }
    override fun onStop() {
        activityRepo.removeListener(activityListener)
        // Assigns the field directly rather than going through updateStatus, as change events do.
        applyStatus(Availability.NEUTRAL)
    }

    override fun getPluginName() = tag

    fun applyStatus(status: Availability) { this.status = status }

    // Private methods
    private fun handleActivityChange(activity: ActivityType) {
        // Copy before overwriting, or the log would show the new activity on both sides.
        previousActivity = currentActivity
        currentActivity = activity
        // Log change to registry
        Logger.write(
            LogLevel.Debug,
            "Change in activity: $previousActivity -> $currentActivity"
        )

        updateStatusForActivity(currentActivity)
    }

    private fun updateStatusForActivity(activity: ActivityType) {
        // Determine new status based on the current activity
        val newStatus = when (activity) {
            // For example, WALK gives BREAKING_TIME, while NONE or any other type gives NEUTRAL.
            ActivityType.WALK,
            ActivityType.VEHICLE -> Availability.BREAKING_TIME
            else -> Availability.NEUTRAL
        }
        // Apply the new status
        updateStatus(newStatus)
    }
}
