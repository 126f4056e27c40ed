package plugin2

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityTracker
import activity.tracking.ActivityType
import app.log.Logger
import app.scenario4.BasePlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import scenario5.BluetoothActionHandler

class RunScenarioPlugin(
    contentsGenerator: BluetoothActionHandler,
    private val activityRepo: ActivityTracker,
) : BasePlugin(contentsGenerator) {

    companion object

    private var active: Boolean = false
    private val dispatcher = Dispatchers.Main
    private var countdownJob: Job? = null

    private val listener = object : ActivityChangeListener {
        override fun onActivityChanged(
            previousActivity: ActivityType,
            newActivity: ActivityType
        ) {
            // Compares references, so equal but distinct instances still reach handleTransition.
            if (isActivityChanged(previousActivity, newActivity)) {
                handleTransition(
                    previousActivity,
                    newActivity
                )
            }
        }
    }
    private fun cancelCountdown() {
        countdownJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // Cleared in every case, so a finished or cancelled job is never reused.
        countdownJob = null
    }

    /**
     * we treat these 2 cases the same way: start countdown to issue trigger
     * ActivityTriggerValue.IS_RUNNING event
     *
     * if the previous state was stay and the new state is run
     * if the previous state was walk and the new state is run
     * */
    private fun handleTransition(
        previousActivityValue: ActivityType,
        newActivityValue: ActivityType
    ) {
        val isStayToRun=previousActivityValue.isStationary() && newActivityValue.isRunning()
        val isWalkToRun=previousActivityValue.isWalking() && newActivityValue.isRunning()

        // A run-to-non-run change cancels the pending trigger; other changes leave any countdown
        // untouched.
        when {
            isStayToRun || isWalkToRun -> {
                onRunStarted()
            }

            // user just stopped running, we reset the timer
            previousActivityValue.isRunning() && !newActivityValue.isRunning() -> {
                onRunStopped()
            }
        }
        Logger.debug("isStayToRun=${isStayToRun}, isWalkToRun=${isWalkToRun}")
    }

    /**
     * we treat these 2 cases the same way: start countdown to issue trigger
     * ActivityTriggerValue.IS_RUNNING event
     *
     * Called when a new run starts in any various way.
     * if the previous state was stay and the new state is run
     * if the previous state was walk and the new state is run
     * */
    private fun onRunStarted() {
        startCountdownToIssueTrigger()
    }

    private fun onRunStopped() {
        cancelCountdown()
    }
    private fun isActivityChanged(current: ActivityType, newActivityValue: ActivityType): Boolean {
        return current !== newActivityValue
    }

    private suspend fun issueTriggerAfterDelay(delayMs: Long) {
        delay(delayMs)
        Logger.debug("Delay countdown reached, issuing trigger")
        // Resets countdownJob to null before issuing, so the finished job is no longer tracked.
        cancelCountdown()
        generateScenario(ActivityTrigger.IS_RUNNING.toEvent())
    }

    private fun startCountdownToIssueTrigger() {
        Logger.debug("startCountdownToIssueTrigger")
        // Cancelling first keeps one job at most, and each new run restarts the full wait.
        cancelCountdown()

        // Each countdown gets a new MainScope on dispatcher; only countdownJob keeps track of it.
        countdownJob = MainScope().launch(dispatcher) {
            // Running must last 3000 ms before IS_RUNNING fires; a stop within that time cancels
            // it.
            val ms=3000L
            issueTriggerAfterDelay(ms)
        }
    }

    override fun stop() {
        Logger.debug("cleanup")
        // Cancelled even when inactive, so a pending countdown cannot fire after this call.
        cancelCountdown()
        if(active) {
            activityRepo.removeListener(listener)
            active = false
        }else{
            Logger.debug("Warning: Trying to cleanup a plugin that is not active")
        }
    }

    override fun start() {
        Logger.debug("setup")
        if(!active) {
            active = true
            // The active flag keeps the same listener from being added twice.
            activityRepo.addListener(listener)
        }else{
            Logger.debug("Warning: Trying to setup a plugin that is already active")
        }
    }
}
