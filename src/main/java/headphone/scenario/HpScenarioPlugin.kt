/*
 * Turns headphone status changes into scenario conditions and triggers passed to generateScenario.
 * start() registers two observers and a 30-second timer that re-sends the wear-count condition,
 * and stop() unregisters them and stops the timers. Each status update goes through the shared
 * TriggerGate. It builds media-playing, wear-count, wear-state, long-media-playing, put-in-ear and
 * voice-prompt data in a fixed order. If user availability is still UNDEFINED when a status
 * arrives, only a flag is kept, and the repository's latest status is processed once availability
 * becomes defined.
 */
package headphone.scenario

import app.renritro.RenriTroObserver
import app.renritro.RenriTroRepo
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import app.log.Logger
import domain.model.HpOverallStatus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.scenario4.BasePlugin
import scenario5.BluetoothActionHandler
import settings.SettingsRepository
import app.status.Availability
import app.timer.PeriodicTimer
import app.timer.PeriodicTimerFactory
import app.userstatus.UserStatusManager
import app.userstatus.UserStatusObserver

class HpScenarioPlugin(
    contentsGenerator: BluetoothActionHandler,
    private val settingsRepo: SettingsRepository,
    private val deferredTriggerDelayMillis: Long = 10 * 1000,
) : BasePlugin(contentsGenerator), KoinComponent {

    companion object {
    }

    private val statusRepository by inject<RenriTroRepo>()

    private val wearCountStore: WearCountStore by inject()

    private val headphoneRepository: UserStatusManager by inject()
    private val triggerGate = TriggerGate(wearCountStore)
    /**
     * Only a flag is stored, not the dropped status, so the replay uses whatever status the
     * repository holds when availability turns defined.
     */
    private var pendingStatusUpdate = false

    private val statusListener = object : RenriTroObserver {
        override fun onStatusChanged(newStatus: HpOverallStatus) {
            if (headphoneRepository.getCurrentStatus() != Availability.UNDEFINED) {
                processUserStatus(newStatus)
            } else {
                pendingStatusUpdate = true
                Logger.d { "UserStatus is UNDEFINED" }
            }
        }
    }

    private var setupTimer: PeriodicTimer? = null

    private val userStatusListener = object : UserStatusObserver {
        override fun onStatusChanged(userStatus: Availability) {
            // The flag is cleared even when the repository returns no status, so in that case the
            // pending update is dropped rather than retried.
            if (userStatus != Availability.UNDEFINED && pendingStatusUpdate) {
                statusRepository.getStatus()?.let {
                    processUserStatus(it)
                }

                pendingStatusUpdate = false
            }
        }
    }

    private var pendingTimer: PeriodicTimer? = null

    private val deferredActions = mutableMapOf<String, PeriodicTimer>()

    override fun stop() {
        Logger.d { "HpScenarioPlugin, cleanup" }
        headphoneRepository.removeObserver(userStatusListener)
        statusRepository.removeObserver(statusListener)

        // Cleanup timer
        setupTimer?.stop()
        setupTimer = null
        pendingTimer?.stop()
        pendingTimer = null
    }

    override fun start() {
        Logger.d { "HpScenarioPlugin, setup" }
        // The gate is reset before the observers are added, so no update can reach it before it is
        // reset.
        triggerGate.reset()
        statusRepository.addObserver(statusListener)
        headphoneRepository.addObserver(userStatusListener)

        //each 30 seconds, perform check first wear
        setupTimer = PeriodicTimerFactory.createTimer(30 * 1000) {
            checkFirstWear()
        }

        //triggers check first wear
        checkFirstWear()
    }

    private fun processUserStatus(status: HpOverallStatus) {
        val now = Clock.System.now()
        // Both times are taken once, so every check in this pass sees the same moment.
        val currentTime = now.toLocalDateTime(TimeZone.currentSystemDefault())

        //check media playing
        val mediaPlayingCondition =
            triggerGate.mediaPlayingCondition(status.isMediaPlaying, now).toCondition()
        generateScenario(mediaPlayingCondition)

        // check first wear
        val wearCountCondition = triggerGate.wearCountCondition(now).toCondition()
        generateScenario(wearCountCondition)

        //check wear state
        triggerGate.wearStateTrigger(currentTime, status.isWearRight, status.isWearLeft)?.let { wearStateTrigger ->
                generateScenario(wearStateTrigger.toTrigger())
            }
        triggerGate.longMediaPlayingCondition().toCondition().run {
            generateScenario(this)
        }

        triggerGate.wearStateCondition(currentTime).toCondition().run{
            generateScenario(this)
        }

        //put in ear trigger
        triggerGate.putInEarResult(status.isFirstTimeWear)?.let { result ->
            when (result) {
                is TriggerResult.Deferred -> {
                    scheduleDeferred(EarTrigger.PUT_IN_EAR.value, deferredTriggerDelayMillis) {
                        triggerGate.pendingTrigger()?.let { pending ->
                            generateScenario(pending.toTrigger())
                        }
                    }
                }

                is TriggerResult.Found<EarTrigger> -> {
                    generateScenario(result.value.toTrigger())
                }
            }
        }

        //voice prompt trigger
        triggerGate.voicePromptTrigger(status.isFirstTimeWear,status.isHeadphoneBusy)?.let { voicePromptTrigger ->
            generateScenario(voicePromptTrigger.toTrigger())
        }
    }

    private fun scheduleDeferred(
        key: String,
        delayMs: Long,
        action: () -> Unit
    ) {
        Logger.d { "$key is deferred" }
        // Scheduling the same key again stops the earlier timer, so only the latest deferral for a
        // key fires.
        deferredActions[key]?.stop()
        deferredActions[key] = PeriodicTimerFactory.createTimer(delayMs) {
            // Stopping and removing the entry on its first tick makes each scheduled action run
            // once.
            deferredActions[key]?.stop()
            deferredActions.remove(key)
            action()
        }
    }

    private fun checkFirstWear() {
        generateScenario(triggerGate.wearCountCondition(Clock.System.now()).toCondition())
    }
}
