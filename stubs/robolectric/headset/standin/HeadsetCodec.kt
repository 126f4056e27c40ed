package headset.standin

// The headset's side of the command channel, for the headset stand-in: it decodes the app's requests and encodes the
// responses and events, in the frames of the app's own MessageCodec (its message codes, one byte a boolean, one byte
// an enum's ordinal).

import app.ble.command.HeadphoneMessage
import app.ble.command.MessageCodec
import domain.model.HpOverallStatus
import domain.model.SpeechState
import eltetor.ElteTorData

object HeadsetCodec {

    fun encode(message: HeadphoneMessage): ByteArray = when (message) {
        is HeadphoneMessage.Result -> byteArrayOf(MessageCodec.RESULT, message.success.toByte())
        is HeadphoneMessage.SetSpeechDetectionResponse ->
            byteArrayOf(MessageCodec.SET_SPEECH_DETECTION_RESPONSE, message.enable.toByte())
        is HeadphoneMessage.SetInteractionModeResponse ->
            byteArrayOf(MessageCodec.SET_INTERACTION_MODE_RESPONSE, message.success.toByte(), message.mode.ordinal.toByte())
        is HeadphoneMessage.CustomPlaybackResponse -> byteArrayOf(MessageCodec.CUSTOM_PLAYBACK_RESPONSE, message.resultCode.toByte())
        is HeadphoneMessage.GetCapabilitiesResponse -> byteArrayOf(MessageCodec.GET_CAPABILITIES_RESPONSE) + encodeCapabilities(message.data)
        is HeadphoneMessage.GetHeadphoneStatusResponse ->
            byteArrayOf(MessageCodec.GET_HEADPHONE_STATUS_RESPONSE) + encodeStatus(message.headphoneStatus)
        is HeadphoneMessage.HeadphoneStatusChangeEvent ->
            byteArrayOf(MessageCodec.HEADPHONE_STATUS_CHANGE_EVENT) + encodeStatus(message.headphoneStatus)
        is HeadphoneMessage.GetQuickAccessStateResponse ->
            byteArrayOf(MessageCodec.GET_QUICK_ACCESS_STATE_RESPONSE) + message.qaServices.serviceIds.fold(ByteArray(0)) { a, b -> a + b }
        is HeadphoneMessage.InteractionEvent -> byteArrayOf(MessageCodec.INTERACTION_EVENT, message.interactionType.ordinal.toByte())
        else -> throw IllegalArgumentException("No frame for $message")
    }

    /** A request of the app, or null for a frame that is none. */
    fun decode(frame: ByteArray): HeadphoneMessage? {
        if (frame.isEmpty()) return null
        val payload = frame.copyOfRange(1, frame.size)
        return when (frame[0]) {
            MessageCodec.GET_CAPABILITIES -> if (payload.isEmpty()) HeadphoneMessage.GetCapabilitiesRequest else null
            MessageCodec.GET_HEADPHONE_STATUS -> if (payload.isEmpty()) HeadphoneMessage.GetHeadphoneStatusRequest else null
            MessageCodec.GET_QUICK_ACCESS_STATE -> if (payload.isEmpty()) HeadphoneMessage.GetQuickAccessStateRequest else null
            MessageCodec.CLEAR -> if (payload.isEmpty()) HeadphoneMessage.ClearRequest else null
            MessageCodec.STOP -> if (payload.isEmpty()) HeadphoneMessage.StopRequest else null
            MessageCodec.SET_SPEECH_DETECTION -> if (payload.size == 1) HeadphoneMessage.SetSpeechDetection(payload[0] == 1.toByte()) else null
            MessageCodec.SET_INTERACTION_MODE ->
                if (payload.size == 1) SpeechState.values().getOrNull(payload[0].toInt())?.let { HeadphoneMessage.SetInteractionMode(it) } else null
            MessageCodec.QUICK_ACCESS_TARGET -> if (payload.size == 2) HeadphoneMessage.QuickAccessTarget(payload) else null
            MessageCodec.CUSTOM_PLAYBACK ->
                if (payload.size >= 2) HeadphoneMessage.DualPayload(payload.copyOfRange(0, 2), payload.copyOfRange(2, payload.size)) else null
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
