package app.ble.command

import domain.model.ConnectionTrigger
import domain.model.HpOverallStatus
import domain.model.HpQaServicesData
import domain.model.Polarity
import domain.model.SpeechState
import eltetor.ElteTorData

/**
 * Requests, responses and events exchanged with the headphones.
 */
sealed class Message2 {
    /**
     * Plain classes here compare by identity; only the data classes below compare by their fields.
     */
    class Result(val success: Boolean) : Message2()
    class ClientId(private val clientId: ByteArray) : Message2()
    /**
     * Objects are single instances with no fields, so every use of one refers to the same value.
     */
    object ClearRequest : Message2()
    object SessionTimeoutEvent : Message2()
    object StopRequest : Message2()
    class QuickAccessTarget(val targetQuickAccessId: ByteArray) : Message2()
    /**
     * ByteArray fields are not compared by content, so two payloads holding equal bytes are still
     * unequal.
     */
    class DualPayload(
        val targetQuickAccessId: ByteArray,
        val playbackCommand: ByteArray
    ) : Message2()
    object GetHeadphoneStatusRequest : Message2()
    object GetQuickAccessStateRequest : Message2()
    object GetCapabilitiesRequest : Message2()

    data class SetInteractionMode(val mode: SpeechState) : Message2()
    data class SetSpeechDetection(val enable: Boolean) : Message2()

    data class InteractionEvent(val interactionType: Polarity) : Message2()

    data class SetSpeechDetectionResponse(val enable: Boolean) : Message2()

    data class SetInteractionModeResponse(val success: Boolean, val mode: SpeechState) : Message2()

    data class GetInteractionModeResponse(private val mode: SpeechState) : Message2()

    data class InteractionModeChangedEvent(private val reason: ConnectionTrigger, private val mode: SpeechState) : Message2()

    data class CustomPlaybackResponse(val resultCode: Boolean) : Message2()

    data class GetBdAddressResponse(private val bdAddr: String) : Message2()

    data class GetCapabilitiesResponse(val data: ElteTorData) : Message2()

    /**
     * headphoneStatus is only assigned inside this class; equals, hashCode and toString read it
     * and throw UninitializedPropertyAccessException until it is set.
     */
    class GetHeadphoneStatusResponse protected constructor() : Message2() {
        lateinit var headphoneStatus: HpOverallStatus
            private set

        constructor(headphoneStatus: HpOverallStatus) : this() { this.headphoneStatus = headphoneStatus }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GetHeadphoneStatusResponse) return false
            return headphoneStatus == other.headphoneStatus
        }

        override fun hashCode(): Int = headphoneStatus.hashCode()

        override fun toString(): String {
            return "GetHeadphoneStatusResponse(headphoneStatus=$headphoneStatus)"
        }
    }

    data class HeadphoneStatusChangeEvent(val headphoneStatus: HpOverallStatus) : Message2()

    data class QuickAccessStateChangedEvent(val qaServices: HpQaServicesData) : Message2()

    /**
     * Same rule as GetHeadphoneStatusResponse: qaServices must be set before equals, hashCode or
     * toString, or they throw.
     */
    class GetQuickAccessStateResponse protected constructor() : Message2() {
        lateinit var qaServices: HpQaServicesData
            private set

        constructor(qaServices: HpQaServicesData) : this() { this.qaServices = qaServices }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GetQuickAccessStateResponse) return false
            return qaServices == other.qaServices
        }

        override fun hashCode(): Int = qaServices.hashCode()

        override fun toString(): String {
            return "GetQuickAccessStateResponse(qaServices=$qaServices)"
        }
    }
}
