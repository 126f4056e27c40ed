/*
 * A closed set of reasons why a scenario run is suspended, each giving a description string
 * through describe(). A mediator refusal becomes BLOCKED_BY_ followed by the user-status reason
 * name, or BLOCKED_BY_OTHER for any other refusal type. An Error returns its stored string
 * unchanged, and the three objects return fixed text.
 */
package scenario5

import app.mediation.PlayBlockReason

sealed class SuspendReason {
    abstract fun describe(): String

    data class SuspendedByMediatorWait(val refusalReason: PlayBlockReason) : SuspendReason() {
        private val reasonName: String =
            if (refusalReason is PlayBlockReason.UserStatusBlocked) refusalReason.reason.name
            else "OTHER"

        private val description: String = "BLOCKED_BY_$reasonName"

        override fun describe(): String = description
    }

    data class Error(private val valueForSDP: String) : SuspendReason() {
        override fun describe(): String = valueForSDP
    }

    object AudioFocusLoss : SuspendReason() {
        private val description = "AUDIO_FOCUS_LOSS"

        override fun describe(): String = description
    }


    object DeviceBusy : SuspendReason() {
        private val description = "Device became busy"

        override fun describe(): String = description
    }

    object Timeout : SuspendReason() {
        private val description = "Timeout"

        override fun describe(): String = description
    }
}
