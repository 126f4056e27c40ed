/*
 * Describes how a demo is built: each sealed parameter variant carries the listener for one demo
 * type plus any extra input it needs. create turns a variant and a coroutine scope into a Demo.
 */
package demo2

import activity.tracking.ActivityTracker
import app.demo.gym.DemoStateListener
import app.demo.gym.WearToPlayDemoListener
import app.demo.gym.RunningDemoListener
import app.demo.gym.StateListener
import app.demo.gym.OsNotificationDemoListener
import app.demo.gym.TimeSignalDemoListener
import kotlinx.coroutines.CoroutineScope

interface DemoFactory {
    sealed class DemoParameter {
        data class WearToPlay(val listener: WearToPlayDemoListener) : DemoParameter()
        data class OnTheMove(
            val listener: DemoStateListener,
            val activityRepo: ActivityTracker
        ) : DemoParameter()

        /**
         * isCancelOnly selects between the two notification demo flavors, which share one listener
         * type.
         */
        data class OsNotification(
            val listener: OsNotificationDemoListener,
            val isCancelOnly: Boolean,
        ) : DemoParameter()

        data class TimeSignal(val listener: TimeSignalDemoListener) : DemoParameter()
        data class Running(val listener: RunningDemoListener) : DemoParameter()
        data class Gym(val listener: StateListener) : DemoParameter()
    }

    fun create(coroutineScope: CoroutineScope, parameter: DemoParameter): Demo
}
