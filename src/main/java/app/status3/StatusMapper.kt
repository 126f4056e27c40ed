package app.status3

import app.headset.protocol.CapabilitiesData
import app.headset.protocol.HeadphoneStatus
import app.log.Logger
import domain.model.HpOverallStatus
import domain.model.HpQaServicesData
import headset.SupportStatus

/**
 * Converts headset library types to domain types. Most mappings are exhaustive whens without else,
 * so a new enum constant fails compilation instead of mapping silently.
 */
object StatusMapper {

    private fun SupportStatus.toSupportedFlag(): Boolean =
        when (this) {
            SupportStatus.SUPPORTED -> true
            SupportStatus.NOT_SUPPORTED -> false
        }

    fun mapActiveStatus(activeStatus: headset.ActiveState): domain.model.ActiveState =
        when (activeStatus) {
            headset.ActiveState.INACTIVE -> domain.model.ActiveState.INACTIVE
            headset.ActiveState.ACTIVE -> domain.model.ActiveState.ACTIVE
        }

    fun mapBusyStatus(busyStatus: headset.BusyStatus): domain.model.BusyState =
        when (busyStatus) {
            headset.BusyStatus.NOT_BUSY -> domain.model.BusyState.NOT_BUSY
            headset.BusyStatus.BUSY -> domain.model.BusyState.BUSY
        }

    /**
     * Arguments are positional, so their order must match ElteTorData's parameters.
     * noiseCancellationSetting is always false and is not read from capabilities. That named
     * argument must stay in its own slot because positional arguments follow it.
     */
    fun mapCapabilities(capabilitiesData: CapabilitiesData): eltetor.ElteTorData =
        eltetor.ElteTorData(
            capabilitiesData.protocolVersion,
            capabilitiesData.mtuSize,
            capabilitiesData.capabilities.wearDetection.toSupportedFlag(),
            capabilitiesData.capabilities.speechDetection.toSupportedFlag(),
            capabilitiesData.capabilities.touchInteraction.toSupportedFlag(),
            capabilitiesData.capabilities.headGestureInteraction.toSupportedFlag(),
            capabilitiesData.capabilities.quickAttention.toSupportedFlag(),
            noiseCancellationSetting = false,
            capabilitiesData.capabilities.voiceAssistant.toSupportedFlag(),
            capabilitiesData.capabilities.adaptiveSoundControl.toSupportedFlag(),
            capabilitiesData.capabilities.multipoint.toSupportedFlag(),
            capabilitiesData.capabilities.ancsNotification.toSupportedFlag(),
        )

    /**
     * Positional arguments must follow HpOverallStatus's parameter order. Right wear comes before
     * left. Many arguments share a type, so swapping two still compiles. multipointOff is the one
     * field routed through mapActiveToFeatureState.
     */
    fun mapHeadphoneStatus(headphoneStatusData: HeadphoneStatus): HpOverallStatus =
        HpOverallStatus(
            mapWearStatus(headphoneStatusData.wearRight),
            mapWearStatus(headphoneStatusData.wearLeft),
            headphoneStatusData.firstTimeWear,
            mapActiveStatus(headphoneStatusData.speechState),
            mapActiveStatus(headphoneStatusData.mediaPlaying),
            mapActiveStatus(headphoneStatusData.calling),
            mapActiveStatus(headphoneStatusData.voiceAssistantActive),
            mapActiveStatus(headphoneStatusData.quickAttention),
            mapBusyStatus(headphoneStatusData.deviceBusy),
            mapActiveStatus(headphoneStatusData.mediaPlayingFromOtherDevice),
            mapActiveStatus(headphoneStatusData.googleAssistantAssigned),
            mapActiveStatus(headphoneStatusData.adaptiveSoundControlActive),
            mapActiveStatus(headphoneStatusData.sensorOccupiedByOtherDevice),
            mapActiveStatus(headphoneStatusData.a2dpConnected),
            mapActiveStatus(headphoneStatusData.ancsOccupiedByOtherDevice),
            mapActiveToFeatureState(headphoneStatusData.multipointOff),
            mapActiveStatus(headphoneStatusData.pcConnected),
        )

    /**
     * Footer values become the trigger that started the connection.
     */
    fun mapInteractionMode(interactionMode: headset.Footer): domain.model.ConnectionTrigger =
        when (interactionMode) {
            headset.Footer.BY_APP_REQUEST -> domain.model.ConnectionTrigger.BY_APP_REQUEST
            headset.Footer.BY_HEADSET_SYSTEM -> domain.model.ConnectionTrigger.BY_HEADSET_SYSTEM
        }

    // OUT: headset -> domain
    fun mapInteractionModeOut(interactionMode: headset.InteractionMode): domain.model.SpeechState =
        when (interactionMode) {
            headset.InteractionMode.NORMAL -> domain.model.SpeechState.NORMAL
            headset.InteractionMode.INTERACTION -> domain.model.SpeechState.INTERACTION
            headset.InteractionMode.INTERACTION_YES_ONLY -> domain.model.SpeechState.INTERACTION_YES_ONLY
            headset.InteractionMode.INTERACTION_NO_ONLY -> domain.model.SpeechState.INTERACTION_NO_ONLY
        }

    // IN: domain -> headset
    fun mapInteractionModeIn(
        interactionMode: domain.model.SpeechState,
    ): headset.InteractionMode =
        when (interactionMode) {
            // Keep this the exact inverse of mapInteractionModeOut, so a
            // domain-to-headset-to-domain round trip returns the same state.
            domain.model.SpeechState.NORMAL -> headset.InteractionMode.NORMAL
            domain.model.SpeechState.INTERACTION -> headset.InteractionMode.INTERACTION
            domain.model.SpeechState.INTERACTION_YES_ONLY -> headset.InteractionMode.INTERACTION_YES_ONLY
            domain.model.SpeechState.INTERACTION_NO_ONLY -> headset.InteractionMode.INTERACTION_NO_ONLY
        }

    /**
     * Touch and head gesture collapse into one polarity, so the input method is lost after this
     * point. Each call is logged.
     */
    fun mapInteractionType(interactionType: headset.InteractionType): domain.model.Polarity {
        Logger.debug { "Interaction type: $interactionType" }
        return when (interactionType) {
            headset.InteractionType.POSITIVE_BY_TOUCH -> domain.model.Polarity.POSITIVE
            headset.InteractionType.POSITIVE_BY_HEAD_GESTURE -> domain.model.Polarity.POSITIVE
            headset.InteractionType.NEGATIVE_BY_TOUCH -> domain.model.Polarity.NEGATIVE
            headset.InteractionType.NEGATIVE_BY_HEAD_GESTURE -> domain.model.Polarity.NEGATIVE
        }
    }

    /**
     * The input is inverted. It is the multipointOff flag, so ACTIVE yields DISABLED and INACTIVE
     * yields ENABLED_IF_SUPPORTED.
     */
    fun mapActiveToFeatureState(activeStatus: headset.ActiveState): domain.model.MultipointSetting =
        when (activeStatus) {
            // multipoint off -> enableMultipointIfSupported
            headset.ActiveState.INACTIVE -> domain.model.MultipointSetting.ENABLED_IF_SUPPORTED
            // multipoint on -> disableMultipoint
            headset.ActiveState.ACTIVE -> domain.model.MultipointSetting.DISABLED
        }

    /**
     * Byte layout handling, including short or malformed input, is left entirely to
     * HpQaServicesData.parse.
     */
    fun parseNotifyData(data: ByteArray): domain.model.HpQaServicesData = HpQaServicesData(HpQaServicesData.parse(data))

    fun mapWearStatus(wearStatus: headset.WearStatus): domain.model.OnOffState =
        when (wearStatus) {
            headset.WearStatus.ON -> domain.model.OnOffState.ON
            headset.WearStatus.OFF -> domain.model.OnOffState.OFF
        }
}
