/*
 * Tracks a first-wear session across repeated evaluations and emits VoicePromptTrigger.END once:
 * either straight away if the headset is not busy, or later when it stops being busy.
 */
package headphone.scenario

import domain.model.BusyState

internal class FirstWearDetector {
    private enum class State { NOT_STARTED, STARTED, END }
    private var state = State.NOT_STARTED

    fun reset() {
        state = State.NOT_STARTED
    }

    fun evaluate(
        isFirstTimeWear: Boolean,
        isHeadphoneBusy: BusyState
    ): VoicePromptTrigger? = when (state) {
        State.NOT_STARTED -> {
            if (isFirstTimeWear) {
                when (isHeadphoneBusy) {
                    BusyState.BUSY -> { state = State.STARTED; null }
                    BusyState.NOT_BUSY -> { state = State.END; VoicePromptTrigger.END }
                }
            } else null
        }
        State.STARTED -> when (isHeadphoneBusy) {
            BusyState.BUSY -> null
            BusyState.NOT_BUSY -> { state = State.END; VoicePromptTrigger.END }
        }
        // Once END has been emitted, every call returns null until reset() starts a new session.
        State.END -> null
    }
}
