package headset.standin

// The headset's side of the command channel, for the headset stand-in: it decodes the app's requests and encodes the
// responses and events, in the frames of the app's own MessageCodec (its message codes, one byte a boolean, one byte
// an enum's ordinal).

import app.ble.command.Message2
import app.ble.command.MessageCodec
import domain.model.HpOverallStatus
import domain.model.SpeechState
import eltetor.ElteTorData

object HeadsetCodec {

    fun encode(message: Message2): ByteArray = when (message) {
        is Message2.Result -> byteArrayOf(MessageCodec.RESULT, message.success.toByte())
        is Message2.SetSpeechDetectionResponse ->
            byteArrayOf(MessageCodec.SET_SPEECH_DETECTION_RESPONSE, message.enable.toByte())
        is Message2.SetInteractionModeResponse ->
            byteArrayOf(MessageCodec.SET_INTERACTION_MODE_RESPONSE, message.success.toByte(), message.mode.ordinal.toByte())
        is Message2.CustomPlaybackResponse -> byteArrayOf(MessageCodec.CUSTOM_PLAYBACK_RESPONSE, message.resultCode.toByte())
        is Message2.GetCapabilitiesResponse -> byteArrayOf(MessageCodec.GET_CAPABILITIES_RESPONSE) + encodeCapabilities(message.data)
        is Message2.GetHeadphoneStatusResponse ->
            byteArrayOf(MessageCodec.GET_HEADPHONE_STATUS_RESPONSE) + encodeStatus(message.headphoneStatus)
        is Message2.HeadphoneStatusChangeEvent ->
            byteArrayOf(MessageCodec.HEADPHONE_STATUS_CHANGE_EVENT) + encodeStatus(message.headphoneStatus)
        is Message2.GetQuickAccessStateResponse ->
            byteArrayOf(MessageCodec.GET_QUICK_ACCESS_STATE_RESPONSE) + message.qaServices.serviceIds.fold(ByteArray(0)) { a, b -> a + b }
        is Message2.InteractionEvent -> byteArrayOf(MessageCodec.INTERACTION_EVENT, message.interactionType.ordinal.toByte())
        else -> throw IllegalArgumentException("No frame for $message")
    }

    /** A request of the app, or null for a frame that is none. */
    fun decode(frame: ByteArray): Message2? {
        if (frame.isEmpty()) return null
        val payload = frame.copyOfRange(1, frame.size)
        return when (frame[0]) {
            MessageCodec.GET_CAPABILITIES -> if (payload.isEmpty()) Message2.GetCapabilitiesRequest else null
            MessageCodec.GET_HEADPHONE_STATUS -> if (payload.isEmpty()) Message2.GetHeadphoneStatusRequest else null
            MessageCodec.GET_QUICK_ACCESS_STATE -> if (payload.isEmpty()) Message2.GetQuickAccessStateRequest else null
            MessageCodec.CLEAR -> if (payload.isEmpty()) Message2.ClearRequest else null
            MessageCodec.STOP -> if (payload.isEmpty()) Message2.StopRequest else null
            MessageCodec.SET_SPEECH_DETECTION -> if (payload.size == 1) Message2.SetSpeechDetection(payload[0] == 1.toByte()) else null
            MessageCodec.SET_INTERACTION_MODE ->
                if (payload.size == 1) SpeechState.values().getOrNull(payload[0].toInt())?.let { Message2.SetInteractionMode(it) } else null
            MessageCodec.QUICK_ACCESS_TARGET -> if (payload.size == 2) Message2.QuickAccessTarget(payload) else null
            MessageCodec.CUSTOM_PLAYBACK ->
                if (payload.size >= 2) Message2.DualPayload(payload.copyOfRange(0, 2), payload.copyOfRange(2, payload.size)) else null
            else -> null
        }
    }

    private fun Boolean.toByte(): Byte = if (this) 1 else 0

    /** One byte for each field, in declaration order. */
    private fun encodeStatus(status: HpOverallStatus): ByteArray = with(status) {
        byteArrayOf(
            isWearRight.ordinal.toByte(), isWearLeft.ordinal.toByte(), isFirstTimeWear.toByte(),
            isSpeechState.ordinal.toByte(), isMediaPlaying.ordinal.toByte(), isCalling.ordinal.toByte(),
            isVoiceAssistantActive.ordinal.toByte(), isQuickAttention.ordinal.toByte(),
            isHeadphoneBusy.ordinal.toByte(), isMediaPlayingFromOtherDevice.ordinal.toByte(),
            isGoogleAssistantAssigned.ordinal.toByte(), isAdaptiveSoundControlActive.ordinal.toByte(),
            isSensorOccupiedByOtherDevice.ordinal.toByte(), isA2dpConnected.ordinal.toByte(),
            isANCSOccupiedByOtherDevice.ordinal.toByte(), multipointSetting.ordinal.toByte(),
            isPCConnected.ordinal.toByte(),
        )
    }

    /** Two MTU bytes (big-endian), two flag bytes (the flags in declaration order, lowest bit first), the version in UTF-8. */
    private fun encodeCapabilities(data: ElteTorData): ByteArray = with(data) {
        val flags = listOf(
            isSpeechDetectionSupported, isQuickAccessSupported, isCustomPlaybackSupported,
            isConnectionHandoverSupported, isScenarioFiredSupported, isAppLaunchCommandSupported,
            isInteractionModeYesNoOnlySupported, isAfterWorkSupported, isXimalayaSupported,
            isAppSupportWithoutFotaSupported,
        ).foldIndexed(0) { i, acc, flag -> if (flag) acc or (1 shl i) else acc }
        byteArrayOf(
            (mtuSize shr 8).toByte(), mtuSize.toByte(), flags.toByte(), (flags shr 8).toByte()
        ) + version.toByteArray(Charsets.UTF_8)
    }
}
