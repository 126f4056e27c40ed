package headphone.scenario

import app.scenario4.EventConstants
import domain.model.ActiveState
import domain.model.BusyState
import domain.model.OnOffState
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import scenario5.ScenarioData
import scenario5.ScenarioData.ScenarioDataType
import kotlin.time.Duration.Companion.minutes

/**
 * Put-in-ear trigger of the first-time-wear source, which starts the wear-to-play scenario.
 */
enum class EarTrigger(val value: String) {
    PUT_IN_EAR("put_in_ear");

    fun toTrigger() = ScenarioData(
        ScenarioDataType.TRIGGER,
        EventConstants.FIRST_TIME_WEAR_STATE.value,
        value
    )
}

/**
 * A trigger found now, or one to ask for again later with pendingTrigger.
 */
sealed class TriggerResult<out T> {
    object Deferred : TriggerResult<Nothing>()

    data class Found<T>(val value: T) : TriggerResult<T>()
}

/**
 * Keeps the headphone state between status updates and turns each update into conditions and
 * triggers. The calls of one update come in HpScenarioPlugin's order, so putInEarResult sees the
 * wear-state change found by wearStateTrigger.
 */
class TriggerGate(private val wearCountStore: WearCountStore) {
    private var isWorn: Boolean? = null
    private var lastWearStateTrigger: WearStateTrigger? = null
    private var pendingPutInEar = false
    private var mediaPlayingSince: Instant? = null
    private var longMediaEndedAt: Instant? = null
    private var lastUpdate: Instant? = null
    private val firstWearDetector = FirstWearDetector()

    fun mediaPlayingCondition(mediaPlaying: ActiveState, now: Instant): MediaPlayingCondition {
        lastUpdate = now
        return when (mediaPlaying) {
            ActiveState.ACTIVE -> {
                if (mediaPlayingSince == null) mediaPlayingSince = now
                MediaPlayingCondition.ON
            }
            ActiveState.INACTIVE -> {
                // Media that played for LONG_MEDIA_PLAYING or more starts the "just after" window.
                mediaPlayingSince?.let { since ->
                    if (now - since >= LONG_MEDIA_PLAYING) longMediaEndedAt = now
                }
                mediaPlayingSince = null
                MediaPlayingCondition.OFF
            }
        }
    }

    fun longMediaPlayingCondition(): LongMediaPlayingCondition {
        val endedAt = longMediaEndedAt
        val now = lastUpdate
        return if (endedAt != null && now != null && now - endedAt < JUST_AFTER_LONG_MEDIA_PLAYING) {
            LongMediaPlayingCondition.ON
        } else {
            LongMediaPlayingCondition.OFF
        }
    }

    fun wearCountCondition(now: Instant): WearCountCondition =
        when (wearCountStore.countOn(now.toLocalDateTime(TimeZone.currentSystemDefault()))) {
            0 -> WearCountCondition.ZERO
            1 -> WearCountCondition.FIRST_TIME
            else -> WearCountCondition.SECOND_TIME_OR_MORE
        }

    /**
     * The headphone counts as worn while either side is in the ear. The first update after reset
     * only sets the state; later updates give a trigger when it changes, and putting it in counts a
     * wear of the day.
     */
    fun wearStateTrigger(currentTime: LocalDateTime, wearRight: OnOffState, wearLeft: OnOffState): WearStateTrigger? {
        val worn = wearRight == OnOffState.ON || wearLeft == OnOffState.ON
        val previous = isWorn
        isWorn = worn
        lastWearStateTrigger = when {
            previous == null || previous == worn -> null
            worn -> WearStateTrigger.PUT_IN_EAR
            else -> WearStateTrigger.TAKE_OUT_OF_EAR
        }
        if (lastWearStateTrigger == WearStateTrigger.PUT_IN_EAR) {
            wearCountStore.recordWear(currentTime)
        }
        if (!worn) pendingPutInEar = false
        return lastWearStateTrigger
    }

    fun wearStateCondition(currentTime: LocalDateTime): WearStateCondition =
        if (isWorn == true) WearStateCondition.ON else WearStateCondition.OFF

    /**
     * While the headphone plays its own first-wear prompt, the put-in-ear trigger waits; otherwise
     * it is found at once. Null when this update did not put the headphone in.
     */
    fun putInEarResult(firstTimeWear: Boolean): TriggerResult<EarTrigger>? {
        if (lastWearStateTrigger != WearStateTrigger.PUT_IN_EAR) return null
        return if (firstTimeWear) {
            pendingPutInEar = true
            TriggerResult.Deferred
        } else {
            TriggerResult.Found(EarTrigger.PUT_IN_EAR)
        }
    }

    /**
     * The deferred put-in-ear trigger, once, if the headphone is still worn.
     */
    fun pendingTrigger(): EarTrigger? {
        val pending = pendingPutInEar && isWorn == true
        pendingPutInEar = false
        return if (pending) EarTrigger.PUT_IN_EAR else null
    }

    fun voicePromptTrigger(firstTimeWear: Boolean, headphoneBusy: BusyState): VoicePromptTrigger? =
        firstWearDetector.evaluate(firstTimeWear, headphoneBusy)

    fun reset() {
        isWorn = null
        lastWearStateTrigger = null
        pendingPutInEar = false
        mediaPlayingSince = null
        longMediaEndedAt = null
        lastUpdate = null
        firstWearDetector.reset()
    }

    companion object {
        private val LONG_MEDIA_PLAYING = 10.minutes
        private val JUST_AFTER_LONG_MEDIA_PLAYING = 5.minutes
    }
}
