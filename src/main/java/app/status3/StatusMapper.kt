/*
 * Converts headset state and capability types into domain models, and one type back again. Most
 * functions are lookups with one case per enum constant. mapHeadphoneStatus and mapCapabilities
 * compose these lookups to build whole status and capability objects. mapInteractionModeIn
 * reverses mapInteractionModeOut, so speech states round-trip unchanged. Nothing is stored, so
 * calls need no ordering.
 */
package app.status3

import app.headset.protocol.CapabilitiesData
import app.headset.protocol.HeadphoneStatusData as HeadphoneStatus
import app.log.Logger
import domain.model.HpOverallStatus
import domain.model.HpQaServicesData
import headset.state.SupportStatus

object StatusMapper {

    /**
     * Turns a two-valued support status into a Boolean. The when has no else, so a new
     * SupportStatus constant will not compile until it is handled.
     */
    private fun SupportStatus.toSupportedFlag(): Boolean =
        when (this) {
            SupportStatus.SUPPORTED -> true
            SupportStatus.NOT_SUPPORTED -> false
        }

    fun mapActiveStatus(activeStatus: headset.state.ActiveState): domain.model.ActiveState =
        when (activeStatus) {
            headset.state.ActiveState.INACTIVE -> domain.model.ActiveState.INACTIVE
            headset.state.ActiveState.ACTIVE -> domain.model.ActiveState.ACTIVE
        }

    /**
     * Busy state gets its own lookup because the headset reports it with BusyStatus rather than
     * ActiveState.
     */
    fun mapBusyStatus(busyStatus: headset.state.BusyStatus): domain.model.BusyState =
        when (busyStatus) {
            headset.state.BusyStatus.NOT_BUSY -> domain.model.BusyState.NOT_BUSY
            headset.state.BusyStatus.BUSY -> domain.model.BusyState.BUSY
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
            capabilitiesData.capabilities.supportedSpeechDetection.toSupportedFlag(),
            capabilitiesData.capabilities.supportedQuickAccess.toSupportedFlag(),
            capabilitiesData.capabilities.supportedCustomPlayback.toSupportedFlag(),
            capabilitiesData.capabilities.supportedConnectionHandover.toSupportedFlag(),
            capabilitiesData.capabilities.supportedScenario.toSupportedFlag(),
            isAppLaunchCommandSupported = false,
            capabilitiesData.capabilities.supportedInteractionModeYesNoOnly.toSupportedFlag(),
            capabilitiesData.capabilities.supportedAfterWorkSupported.toSupportedFlag(),
            capabilitiesData.capabilities.supportedXimalayaSupported.toSupportedFlag(),
            capabilitiesData.capabilities.supportedNewQuickAccessWithoutFOTASupported.toSupportedFlag(),
        )

    /**
     * Arguments are positional, so their order must match the HpOverallStatus constructor. Many of
     * them share the domain ActiveState type, so swapping two would still compile without error.
     * Right wear comes before left, and isFirstTimeWear passes through unmapped. Busy uses
     * mapBusyStatus, and the multipoint-off flag uses mapActiveToFeatureState instead of
     * mapActiveStatus.
     */
    fun mapHeadphoneStatus(headphoneStatusData: HeadphoneStatus): HpOverallStatus =
        HpOverallStatus(
            mapWearStatus(headphoneStatusData.isWearRight),
            mapWearStatus(headphoneStatusData.isWearLeft),
            headphoneStatusData.isFirstTimeWear,
            mapActiveStatus(headphoneStatusData.isSpeechState),
            mapActiveStatus(headphoneStatusData.isMediaPlaying),
            mapActiveStatus(headphoneStatusData.isCalling),
            mapActiveStatus(headphoneStatusData.isVoiceAssistantActive),
            mapActiveStatus(headphoneStatusData.isQuickAttention),
            mapBusyStatus(headphoneStatusData.isDeviceBusy),
            mapActiveStatus(headphoneStatusData.isMediaPlayingFromOtherDevice),
            mapActiveStatus(headphoneStatusData.isGoogleAssistantAssigned),
            mapActiveStatus(headphoneStatusData.isAdaptiveSoundControlActive),
            mapActiveStatus(headphoneStatusData.isSensorOccupiedByOtherDevice),
            mapActiveStatus(headphoneStatusData.isA2DPConnected),
            mapActiveStatus(headphoneStatusData.isANCSOccupiedByOtherDevice),
            mapActiveToFeatureState(headphoneStatusData.isMultipointOff),
            mapActiveStatus(headphoneStatusData.isPCConnected),
        )

    /**
     * Maps what triggered the connection, as carried in the headset's Footer type, to the domain
     * ConnectionTrigger.
     */
    fun mapInteractionMode(interactionMode: headset.state.Footer): domain.model.ConnectionTrigger =
        when (interactionMode) {
            headset.state.Footer.BY_APP_REQUEST -> domain.model.ConnectionTrigger.BY_APP_REQUEST
            headset.state.Footer.BY_HEADSET_SYSTEM -> domain.model.ConnectionTrigger.BY_HEADSET_SYSTEM
        }

    // OUT: headset -> domain
    fun mapInteractionModeOut(interactionMode: headset.state.InteractionMode): domain.model.SpeechState =
        when (interactionMode) {
            headset.state.InteractionMode.NORMAL -> domain.model.SpeechState.NORMAL
            headset.state.InteractionMode.INTERACTION -> domain.model.SpeechState.INTERACTION
            headset.state.InteractionMode.INTERACTION_YES_ONLY -> domain.model.SpeechState.INTERACTION_YES_ONLY
            headset.state.InteractionMode.INTERACTION_NO_ONLY -> domain.model.SpeechState.INTERACTION_NO_ONLY
        }

    // IN: domain -> headset
    fun mapInteractionModeIn(
        interactionMode: domain.model.SpeechState,
    ): headset.state.InteractionMode =
        when (interactionMode) {
            // This mirrors mapInteractionModeOut: mapping a state out and back in yields the
            // original constant, so both functions must change together.
            domain.model.SpeechState.NORMAL -> headset.state.InteractionMode.NORMAL
            domain.model.SpeechState.INTERACTION -> headset.state.InteractionMode.INTERACTION
            domain.model.SpeechState.INTERACTION_YES_ONLY -> headset.state.InteractionMode.INTERACTION_YES_ONLY
            domain.model.SpeechState.INTERACTION_NO_ONLY -> headset.state.InteractionMode.INTERACTION_NO_ONLY
        }

    fun mapInteractionType(interactionType: headset.state.InteractionType): domain.model.Polarity {
        // The type is logged before mapping, so the debug output keeps whether the answer came by
        // touch or by head gesture. The returned Polarity drops that detail.
        Logger.debug { "Interaction type: $interactionType" }
        return when (interactionType) {
            headset.state.InteractionType.POSITIVE_BY_TOUCH -> domain.model.Polarity.POSITIVE
            headset.state.InteractionType.POSITIVE_BY_HEAD_GESTURE -> domain.model.Polarity.POSITIVE
            headset.state.InteractionType.NEGATIVE_BY_TOUCH -> domain.model.Polarity.NEGATIVE
            headset.state.InteractionType.NEGATIVE_BY_HEAD_GESTURE -> domain.model.Polarity.NEGATIVE
        }
    }

    /**
     * This reverses the flag's sense. It is fed isMultipointOff from mapHeadphoneStatus, so an
     * ACTIVE flag becomes DISABLED and an INACTIVE flag becomes ENABLED_IF_SUPPORTED. It must not
     * be swapped for mapActiveStatus.
     */
    fun mapActiveToFeatureState(activeStatus: headset.state.ActiveState): domain.model.MultipointSetting =
        when (activeStatus) {
            // multipoint off -> enableMultipointIfSupported
            headset.state.ActiveState.INACTIVE -> domain.model.MultipointSetting.ENABLED_IF_SUPPORTED
            // multipoint on -> disableMultipoint
            headset.state.ActiveState.ACTIVE -> domain.model.MultipointSetting.DISABLED
        }

    /**
     * Parsing of the raw notification bytes is left entirely to HpQaServicesData.parseServiceIds;
     * this function only wraps its result.
     */
    fun parseNotifyData(data: ByteArray): domain.model.HpQaServicesData = HpQaServicesData(HpQaServicesData.parseServiceIds(data))

    /**
     * Used by mapHeadphoneStatus for each earbud. ON and OFF map straight across, with no else
     * branch.
     */
    fun mapWearStatus(wearStatus: headset.state.WearStatus): domain.model.OnOffState =
        when (wearStatus) {
            headset.state.WearStatus.ON -> domain.model.OnOffState.ON
            headset.state.WearStatus.OFF -> domain.model.OnOffState.OFF
        }
}
