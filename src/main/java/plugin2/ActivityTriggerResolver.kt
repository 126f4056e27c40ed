/*
 * Maps an activity transition to a trigger: stationary to moving gives START_TO_MOVE, and moving
 * to stationary gives STOP. Any other pair logs a message and returns null, and IS_RUNNING is
 * never produced here.
 */
package plugin2

import activity.tracking.ActivityType
import app.log.Logger

object ActivityTriggerResolver {
    fun resolveTrigger(previousActivity: ActivityType, newActivity: ActivityType): ActivityTrigger? {
        return if (previousActivity.isStationary() && newActivity.isMoving()) {
            Logger.debug("Trigger ActivityTriggerValue.START_TO_MOVE")
            ActivityTrigger.START_TO_MOVE
        } else if (previousActivity.isMoving() && newActivity.isStationary()) {
            Logger.debug("Trigger ActivityTriggerValue.STOP")
            ActivityTrigger.STOP
        } else {
            Logger.debug("No rule for this kind of activity change")
            null
        }
    }
}
