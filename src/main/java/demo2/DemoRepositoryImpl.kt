/*
 * Drives demos from the demo-mode repository by observing its status changes and trigger events.
 * When the status enters InDemo, it creates and starts a demo for that kind; a return to Idle
 * cancels it, and each transition is logged with a wearable status. Each demo reports its own
 * state enum through a listener, and that state is mapped to a DemoStatus and written back with
 * updateDemoStatus. At most one demo is held in currentDemo, and the previous one is cancelled
 * before a new one starts. reset registers the observer and cleanup cancels the demo and removes
 * it.
 */
package demo2

import activity.tracking.ActivityTracker
import app.demo.gym.DemoState
import app.demo.gym.OsNotificationDemoState
import app.demo.gym.WearToPlayDemoState
import app.demo.gym.DemoStateListener
import app.demo.gym.WearToPlayDemoListener
import app.demo.gym.GymState
import app.demo.gym.RunningDemoListener
import app.demo.gym.RunningDemoState
import app.demo.gym.StateListener
import app.demo.gym.OsNotificationDemoListener
import app.demo.gym.TimeSignalDemoListener
import app.demo.gym.TimeSignalDemoState
import app.demomode.DemoKind
import app.demomode.DemoModeObserver
import app.demomode.DemoModeRepo
import app.demomode.DemoStatus
import app.demomode.DemoTriggerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.log.DemoStatusLogger
import app.log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.wearable.log.DemoStatus as WearDemoStatus

class DemoRepositoryImpl(private val demoFactory: DemoFactory,
                         private val activityRepo: ActivityTracker) : DemoRepository, KoinComponent {
    /**
     * Replaced on the next InDemo transition but never set back to null, so after a cancel it
     * still refers to the cancelled demo and events keep going to it.
     */
    private var currentDemo: Demo? = null
    /**
     * SupervisorJob stops one failing demo coroutine from cancelling the whole scope; the scope
     * itself is never cancelled in this class.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Resolved lazily through Koin on first use, so DemoModeRepo must be available by the time
     * reset runs.
     */
    private val repo: DemoModeRepo by inject()

    /**
     * Nothing reacts to the repository until this runs; cleanup removes this same observer
     * instance.
     */
    override fun reset() {
        repo.addObserver(observer)
    }

    private val observer = object : DemoModeObserver {
        // With no current demo the event is dropped; otherwise the demo only logs it unless its
        // sendEvent is overridden.
        override fun onDemoEvent(event: DemoTriggerEvent) {
            Logger.debug { "onUserActionEventReceived: $event" }
            currentDemo?.sendEvent(event)
        }

        // Only three transitions act: any non-InDemo status to InDemo, InDemo to Idle, and InDemo
        // to Stopped. InDemo to InDemo, e.g. InDemo(GYM, "goToGym") to InDemo(GYM,
        // "playingMusic"), falls to else and does nothing.
        override fun onDemoStatusChanged(old: DemoStatus, new: DemoStatus) = when {
            old !is DemoStatus.InDemo && new is DemoStatus.InDemo -> {
                // The old demo is told to stop before the new one is built.
                currentDemo?.cancel("new demo is started")

                // start() runs before the assignment, so while it runs currentDemo still refers to
                // the previous demo.
                createDemo(new.demoKind).also {
                    it.start()
                }.let {
                    currentDemo = it
                }

                DemoStatusLogger.logDemoStatus(new.demoKind, WearDemoStatus.Started)
            }

            // The log separates an OS notification demo that had reached its "canceled" step from
            // any other cancel: old InDemo(OS_NOTIFICATION, "canceled") logs CancelCompleted,
            // while old InDemo(GYM, "goToGym") logs Canceled.
            old is DemoStatus.InDemo && new == DemoStatus.Idle -> {
                Logger.debug {"cancel $currentDemo" }

                currentDemo?.cancel("demo is canceled by user")

                if (isCanceled(old)) {
                    DemoStatusLogger.logDemoStatus(old.demoKind, WearDemoStatus.CancelCompleted)
                } else {
                    DemoStatusLogger.logDemoStatus(old.demoKind, WearDemoStatus.Canceled)
                }
            }

            // No cancel is sent here, and the finished demo stays in currentDemo.
            old is DemoStatus.InDemo && new == DemoStatus.Stopped -> {
                DemoStatusLogger.logDemoStatus(old.demoKind, WearDemoStatus.Completed)
            }

            else -> Unit
        }
    }

    /**
     * Each kind gets a listener that converts the demo's own state into a DemoStatus and pushes it
     * to the repo; the when has no else, so every DemoKind needs a branch.
     */
    private fun createDemo(demoKind: DemoKind): Demo {
        return demoFactory.create(
            scope,
            when (demoKind) {
                DemoKind.WEAR_TO_PLAY -> DemoFactory.DemoParameter.WearToPlay(object : WearToPlayDemoListener {
                    override fun onStateChanged(state: WearToPlayDemoState) {
                        repo.updateDemoStatus(state.toWearToPlayStatus())
                    }
                })
                DemoKind.ON_THE_MOVE -> DemoFactory.DemoParameter.OnTheMove(object : DemoStateListener {
                    override fun onStateChanged(state: DemoState) {
                        repo.updateDemoStatus(state.toOnTheMoveStatus())
                    }
                }, activityRepo)
                // Both OS notification kinds build the same parameter type with only the flag
                // differing, and the listener uses the isCancelOnly it receives to choose the
                // kind.
                DemoKind.OS_NOTIFICATION -> DemoFactory.DemoParameter.OsNotification(object : OsNotificationDemoListener {
                    override fun onStateChanged(
                        state: OsNotificationDemoState,
                        isCancelOnly: Boolean
                    ) {
                        repo.updateDemoStatus(state.toOsNotificationStatus(isCancelOnly))
                    }
                }, false)
                DemoKind.OS_NOTIFICATION_CANCEL_ONLY -> DemoFactory.DemoParameter.OsNotification(object : OsNotificationDemoListener {
                    override fun onStateChanged(
                        state: OsNotificationDemoState,
                        isCancelOnly: Boolean
                    ) {
                        repo.updateDemoStatus(state.toOsNotificationStatus(isCancelOnly))
                    }
                }, true)
                DemoKind.TIME_SIGNAL -> DemoFactory.DemoParameter.TimeSignal(object : TimeSignalDemoListener {
                    override fun onStateChanged(state: TimeSignalDemoState) {
                        repo.updateDemoStatus(state.toTimeSignalStatus())
                    }
                })
                DemoKind.RUNNING -> DemoFactory.DemoParameter.Running(object : RunningDemoListener {
                    override fun onStateChanged(state: RunningDemoState) {
                        repo.updateDemoStatus(state.toRunningStatus())
                    }
                })
                DemoKind.GYM -> DemoFactory.DemoParameter.Gym(object : StateListener {
                    override fun onStateChanged(state: GymState) {
                        repo.updateDemoStatus(state.toGymStatus())
                    }
                })
            }
        )
    }

    /**
     * Matches by equality, so it is true only for the exact "canceled" step that
     * toOsNotificationStatus produces for either OS notification kind.
     */
    private fun isCanceled(demoStatus: DemoStatus): Boolean =
        demoStatus == DemoStatus.InDemo(DemoKind.OS_NOTIFICATION, "canceled") ||
            demoStatus == DemoStatus.InDemo(DemoKind.OS_NOTIFICATION_CANCEL_ONLY, "canceled")

    /**
     * Each mapper turns named steps into InDemo with a step string and COMPLETED into Stopped. Any
     * other state falls to else and becomes Idle, which would take the cancel branch above if it
     * arrives as a change from InDemo.
     */
    private fun GymState.toGymStatus(): DemoStatus = when (this) {
        GymState.GO_TO_GYM -> DemoStatus.InDemo(DemoKind.GYM, "goToGym")
        GymState.PLAYING_MUSIC -> DemoStatus.InDemo(DemoKind.GYM, "playingMusic")
        GymState.COMPLETED -> DemoStatus.Stopped
        else -> DemoStatus.Idle
    }

    private fun DemoState.toOnTheMoveStatus(): DemoStatus {
        return when (this) {
            DemoState.WAIT_ON_THE_MOVE -> DemoStatus.InDemo(DemoKind.ON_THE_MOVE, "waitOnTheMove")
            DemoState.PLAYING_MUSIC -> DemoStatus.InDemo(DemoKind.ON_THE_MOVE, "playingMusic")
            DemoState.COMPLETED -> DemoStatus.Stopped
            else -> DemoStatus.Idle
        }
    }

    /**
     * isCancelOnly picks the kind for every InDemo step; e.g. PLAYING_SAMPLE with true gives
     * InDemo(OS_NOTIFICATION_CANCEL_ONLY, "playingSample").
     */
    private fun OsNotificationDemoState.toOsNotificationStatus(
        isCancelOnly: Boolean
    ): DemoStatus {
        return when (this) {
            OsNotificationDemoState.WAITING_FIRE_OS_NOTIFICATIONS -> DemoStatus.InDemo(
                if (isCancelOnly) {
                    DemoKind.OS_NOTIFICATION_CANCEL_ONLY
                } else {
                    DemoKind.OS_NOTIFICATION
                }, "waitingFireOsNotifications"
            )

            OsNotificationDemoState.PLAYING_SAMPLE -> DemoStatus.InDemo(
                if (isCancelOnly) {
                    DemoKind.OS_NOTIFICATION_CANCEL_ONLY
                } else {
                    DemoKind.OS_NOTIFICATION
                }, "playingSample"
            )

            OsNotificationDemoState.WAITING_CANCEL -> DemoStatus.InDemo(
                if (isCancelOnly) {
                    DemoKind.OS_NOTIFICATION_CANCEL_ONLY
                } else {
                    DemoKind.OS_NOTIFICATION
                }, "waitingCancel"
            )

            // isCanceled compares against this "canceled" string, so renaming it changes which log
            // status a later Idle produces.
            OsNotificationDemoState.CANCELED -> DemoStatus.InDemo(
                if (isCancelOnly) {
                    DemoKind.OS_NOTIFICATION_CANCEL_ONLY
                } else {
                    DemoKind.OS_NOTIFICATION
                }, "canceled"
            )

            OsNotificationDemoState.COMPLETED -> DemoStatus.Stopped
            else -> DemoStatus.Idle
        }
    }

    private fun RunningDemoState.toRunningStatus(): DemoStatus {
        return when (this) {
            RunningDemoState.WAIT_RUNNING -> DemoStatus.InDemo(DemoKind.RUNNING, "waitStartRunning")
            RunningDemoState.RUNNING -> DemoStatus.InDemo(DemoKind.RUNNING, "running")
            RunningDemoState.PLAYING_MUSIC -> DemoStatus.InDemo(DemoKind.RUNNING, "playingMusic")
            RunningDemoState.COMPLETED -> DemoStatus.Stopped
            else -> DemoStatus.Idle
        }
    }

    private fun TimeSignalDemoState.toTimeSignalStatus(): DemoStatus {
        return when (this) {
            TimeSignalDemoState.WAITING_ON_THE_HOUR -> DemoStatus.InDemo(DemoKind.TIME_SIGNAL, "waitingOnTheHour")
            TimeSignalDemoState.PLAYING_TIME_SIGNAL -> DemoStatus.InDemo(DemoKind.TIME_SIGNAL, "playingTimeSignal")
            TimeSignalDemoState.COMPLETED -> DemoStatus.Stopped
            else -> DemoStatus.Idle
        }
    }

    private fun WearToPlayDemoState.toWearToPlayStatus(): DemoStatus {
        return when (this) {
            WearToPlayDemoState.WAIT_WEAR_OFF -> DemoStatus.InDemo(DemoKind.WEAR_TO_PLAY, "waitWearOff")
            WearToPlayDemoState.WAIT_WEAR_ON -> DemoStatus.InDemo(DemoKind.WEAR_TO_PLAY, "waitWearOn")
            WearToPlayDemoState.PLAY_WEAR_TO_PLAY -> DemoStatus.InDemo(DemoKind.WEAR_TO_PLAY, "playWearToPlay")
            WearToPlayDemoState.COMPLETED -> DemoStatus.Stopped
            else -> DemoStatus.Idle
        }
    }

    /**
     * The demo is cancelled before the observer is removed; currentDemo is not cleared.
     */
    override fun cleanup() {
        currentDemo?.cancel("demo is stopped by cleanup")

        repo.removeObserver(observer)
    }
}
