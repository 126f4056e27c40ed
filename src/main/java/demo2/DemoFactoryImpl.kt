/*
 * Builds the concrete demo for each parameter variant, giving every demo the caller's coroutine
 * scope and the listener held in the variant.
 */
package demo2

import app.demo.gym.GymDemo
import app.demo.gym.OnTheMoveDemo
import app.demo.gym.OsNotificationDemo
import app.demo.gym.RunningDemo
import app.demo.gym.TimeSignalDemo
import app.demo.gym.WearToPlayDemo
import kotlinx.coroutines.CoroutineScope

class DemoFactoryImpl : DemoFactory {
    /**
     * Each call builds a fresh demo; nothing is cached or started here.
     */
    override fun create(
        coroutineScope: CoroutineScope,
        parameter: DemoFactory.DemoParameter
    ): Demo {
        // The when is exhaustive over the sealed DemoParameter, so a new variant fails to compile
        // until it gets a branch here; no else branch is needed.
        return when (parameter) {
            is DemoFactory.DemoParameter.WearToPlay -> {
                WearToPlayDemo(
                    coroutineScope = coroutineScope,
                    listener = parameter.listener
                )
            }

            is DemoFactory.DemoParameter.OnTheMove -> {
                // OnTheMove is the only variant that also forwards an activity tracker.
                OnTheMoveDemo(
                    coroutineScope = coroutineScope,
                    listener = parameter.listener,
                    activityRepo = parameter.activityRepo
                )
            }

            is DemoFactory.DemoParameter.OsNotification -> {
                // The flag changes name here: the parameter's isCancelOnly becomes the demo's
                // cancelOnly argument.
                OsNotificationDemo(
                    coroutineScope = coroutineScope,
                    cancelOnly = parameter.isCancelOnly,
                    listener = parameter.listener
                )
            }

            is DemoFactory.DemoParameter.TimeSignal -> {
                TimeSignalDemo(
                    coroutineScope = coroutineScope,
                    listener = parameter.listener
                )
            }

            is DemoFactory.DemoParameter.Running -> {
                RunningDemo(
                    coroutineScope = coroutineScope,
                    listener = parameter.listener,
                )
            }

            is DemoFactory.DemoParameter.Gym -> {
                GymDemo(
                    coroutineScope = coroutineScope,
                    listener = parameter.listener
                )
            }
        }
    }
}
