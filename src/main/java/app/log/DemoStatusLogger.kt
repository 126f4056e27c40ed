/*
 * Turns the app's demo kind into the analytics demo kind of the same name and logs it together
 * with the demo status.
 */
package app.log

import app.demomode.DemoKind
import app.wearable.log.AnalyticsLogger
import app.wearable.log.DemoKind as DemoKindType
import app.wearable.log.DemoStatus

object DemoStatusLogger {

    fun logDemoStatus(demoKind: DemoKind, demoStatusType: DemoStatus) {
        // Because this when is used as a value, adding a DemoKind without adding a branch here
        // stops the build.
        val demoKindType = when (demoKind) {
            DemoKind.WEAR_TO_PLAY -> DemoKindType.WearToPlay
            DemoKind.ON_THE_MOVE -> DemoKindType.OnTheMove
            DemoKind.TIME_SIGNAL -> DemoKindType.TimeSignal
            DemoKind.OS_NOTIFICATION -> DemoKindType.OsNotification
            DemoKind.OS_NOTIFICATION_CANCEL_ONLY -> DemoKindType.OsNotificationCancelOnly
            DemoKind.RUNNING -> DemoKindType.Running
            DemoKind.GYM -> DemoKindType.Gym
        }
        AnalyticsLogger.demoStatus(demoKindType = demoKindType, demoStatusType = demoStatusType)
    }
}
