/*
 * Models the requests, responses and events exchanged with the headphones as one sealed hierarchy,
 * so a when over HeadphoneMessage can cover every case without an else branch. Requests and events
 * with no payload are singleton objects, and most responses and events are data classes that
 * compare by value. Classes holding ByteArray fields are plain classes, so two instances are equal
 * only when they are the same object. The two status response classes write equals, hashCode and
 * toString by hand around a lateinit property.
 */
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
sealed class HeadphoneMessage {
    class Result(val success: Boolean) : HeadphoneMessage()
    /**
     * The id bytes are private, so code outside the class cannot read them back.
     */
    class ClientId(private val clientId: ByteArray) : HeadphoneMessage()
    object ClearRequest : HeadphoneMessage()
    object SessionTimeoutEvent : HeadphoneMessage()
    object StopRequest : HeadphoneMessage()
    class QuickAccessTarget(val targetQuickAccessId: ByteArray) : HeadphoneMessage()
    /**
     * Both ids are kept as raw arrays, and equality between instances is by reference, not by
     * content.
     */
    class DualPayload(
        val targetQuickAccessId: ByteArray,
        val playbackCommand: ByteArray
    ) : HeadphoneMessage()
    object GetHeadphoneStatusRequest : HeadphoneMessage()
    object GetQuickAccessStateRequest : HeadphoneMessage()
    object GetCapabilitiesRequest : HeadphoneMessage()

    data class SetInteractionMode(val mode: SpeechState) : HeadphoneMessage()
    data class SetSpeechDetection(val enable: Boolean) : HeadphoneMessage()

    data class InteractionEvent(val interactionType: Polarity) : HeadphoneMessage()

    data class SetSpeechDetectionResponse(val enable: Boolean) : HeadphoneMessage()

    data class SetInteractionModeResponse(val success: Boolean, val mode: SpeechState) : HeadphoneMessage()

    /**
     * The mode is private, yet as a constructor property it still takes part in the generated
     * equals, hashCode and toString.
     */
    data class GetInteractionModeResponse(private val mode: SpeechState) : HeadphoneMessage()

    data class InteractionModeChangedEvent(private val reason: ConnectionTrigger, private val mode: SpeechState) : HeadphoneMessage()

    data class CustomPlaybackResponse(val resultCode: Boolean) : HeadphoneMessage()

    data class GetBdAddressResponse(private val bdAddr: String) : HeadphoneMessage()

    data class GetCapabilitiesResponse(val data: ElteTorData) : HeadphoneMessage()

    /**
     * The no-argument constructor leaves headphoneStatus unset, and the public constructor assigns
     * it right after, so instances built through it always hold a value before use.
     */
    class GetHeadphoneStatusResponse protected constructor() : HeadphoneMessage() {
        lateinit var headphoneStatus: HpOverallStatus
            private set

        constructor(headphoneStatus: HpOverallStatus) : this() { this.headphoneStatus = headphoneStatus }

        // Equality and hash rest on headphoneStatus alone, as a data class would generate them.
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

    data class HeadphoneStatusChangeEvent(val headphoneStatus: HpOverallStatus) : HeadphoneMessage()

    data class QuickAccessStateChangedEvent(val qaServices: HpQaServicesData) : HeadphoneMessage()

    /**
     * Follows the same pattern as GetHeadphoneStatusResponse: the private setter stops outside
     * code from replacing qaServices after the public constructor assigns it.
     */
    class GetQuickAccessStateResponse protected constructor() : HeadphoneMessage() {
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
