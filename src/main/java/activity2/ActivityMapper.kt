/*
 * Maps each QuickActivity value to the ActivityType value of the same name, one to one, in a
 * single stateless function.
 */
package activity2

import activity.tracking.ActivityType
import jp.co.draratro.hes.tram1sec.QuickActivity

object ActivityMapper {

    fun convert(activity: QuickActivity): ActivityType {
        // With no else branch, this when fails to compile if a new QuickActivity constant is left
        // unmapped.
        return when (activity) {
            QuickActivity.STAY -> ActivityType.STAY
            QuickActivity.WALK -> ActivityType.WALK
            QuickActivity.RUN -> ActivityType.RUN
            QuickActivity.VEHICLE -> ActivityType.VEHICLE
            QuickActivity.BICYCLE -> ActivityType.BICYCLE
            QuickActivity.NONE -> ActivityType.NONE
            QuickActivity.INVALID -> ActivityType.INVALID
        }
    }

}
