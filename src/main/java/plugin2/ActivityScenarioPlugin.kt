/*
 * Turns activity-tracker changes into scenario triggers. start registers the listener with the
 * ActivityTracker and stop removes it. The active flag keeps those two calls paired, so a repeated
 * start or stop only logs a warning. On each change, the listener passes both activities to
 * ActivityTriggerResolver, and when a trigger comes back, its ScenarioData goes to
 * generateScenario.
 */
package plugin2

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityTracker
import activity.tracking.ActivityType
import app.log.Logger
import app.scenario4.BasePlugin
import scenario5.BluetoothActionHandler

class ActivityScenarioPlugin(
    contentsGenerator: BluetoothActionHandler,
    private val activityRepo: ActivityTracker,
) : BasePlugin(contentsGenerator) {

    private var active: Boolean = false
    /**
     * A random number from 0 to 1000 inclusive, used only in the start log line to tell instances
     * apart; two instances can draw the same number.
     */
    private val instanceId: Int = (0..1000).random()

    private val listener = object : ActivityChangeListener {
        override fun onActivityChanged(
            previousActivity: ActivityType,
            newActivity: ActivityType
        ) {
            if (isActivityChanged(previousActivity, newActivity)) {
                dispatchTrigger(
                    previousActivity,
                    newActivity
                )
            }
        }
    }

    private fun dispatchTrigger(
        previousActivityValue: ActivityType,
        newActivityValue: ActivityType
    ) {
        val triggerValue = ActivityTriggerResolver.resolveTrigger(
            previousActivityValue, newActivityValue
        )

        if (triggerValue != null) {
            generateScenario(
                triggerValue.toEvent()
            )
        }
    }

    private fun isActivityChanged(current: ActivityType, newActivityValue: ActivityType): Boolean {
        // This is a reference comparison, so two distinct but equal instances still count as
        // changed.
        return current !== newActivityValue
    }

    override fun stop() {
        Logger.debug("ActivityScenarioPlugin, cleanup")
        if(active) {
            activityRepo.removeListener(listener)
            active = false
        }else{
            Logger.debug("Warning: Trying to cleanup a plugin that is not active")
        }
    }

    override fun start() {
        Logger.debug("ActivityScenarioPlugin, setup. Instance: $instanceId")
        if(!active) {
            active = true
            activityRepo.addListener(listener)
        }else{
            Logger.debug("Warning: Trying to setup a plugin that is already active")
        }
    }
}
