/*
 * Converts between HeadphoneMessage values and the byte frames of the command channel. encode
 * writes the code byte for a request and appends its fields. decode reads the code byte, hands the
 * rest to a parser for that code, and logs the whole frame in hex when the result is null. The
 * fixed-length cases check the payload size before reading any byte.
 */
package app.ble.command

import app.log.Logger
import domain.model.ActiveState
import domain.model.BusyState
import domain.model.ConnectionTrigger
import domain.model.HpOverallStatus
import domain.model.HpQaServicesData
import domain.model.MultipointSetting
import domain.model.OnOffState
import domain.model.Polarity
import domain.model.SpeechState
import eltetor.ElteTorData

/**
 * The app's side of the headphones' command channel: encodes the requests that it sends and decodes
 * the responses and events that it reads (the headphones do the reverse). A frame is one message-code
 * byte, then the payload. Request codes are 0x10..0x3F (never a CommandType code, so these frames and
 * AppLinkageCodec's share the link), a response code is its request code with the high bit set
 * (0x80..0xBF; Result answers ClearRequest), event codes are 0xC0 and above. Booleans are one byte (0 or 1), enums one byte holding the ordinal. Unknown codes,
 * wrong lengths and unmapped enum bytes are logged and yield null, as in [AppLinkageCodec].
 */
object MessageCodec {

    /**
     * Request codes; encode writes one of these as the first byte of every frame it builds.
     */
    const val GET_CAPABILITIES: Byte = 0x10
    const val GET_HEADPHONE_STATUS: Byte = 0x11
    const val SET_SPEECH_DETECTION: Byte = 0x12
    const val SET_INTERACTION_MODE: Byte = 0x13
    const val GET_QUICK_ACCESS_STATE: Byte = 0x14
    const val QUICK_ACCESS_TARGET: Byte = 0x15
    const val CUSTOM_PLAYBACK: Byte = 0x16
    const val CLEAR: Byte = 0x17
    const val STOP: Byte = 0x18

    /**
     * Each response code is its request code plus 0x80: 0x10 becomes 0x90, and RESULT (0x97) pairs
     * with CLEAR (0x17). The toByte() calls are needed because these values exceed Byte.MAX_VALUE.
     */
    const val GET_CAPABILITIES_RESPONSE: Byte = 0x90.toByte()
    const val GET_HEADPHONE_STATUS_RESPONSE: Byte = 0x91.toByte()
    const val SET_SPEECH_DETECTION_RESPONSE: Byte = 0x92.toByte()
    const val SET_INTERACTION_MODE_RESPONSE: Byte = 0x93.toByte()
    const val GET_QUICK_ACCESS_STATE_RESPONSE: Byte = 0x94.toByte()
    const val CUSTOM_PLAYBACK_RESPONSE: Byte = 0x96.toByte()
    const val RESULT: Byte = 0x97.toByte()

    /**
     * Event codes are all 0xC0 or above, so they fall outside the 0x80..0xBF range that the link's
     * reply check accepts.
     */
    const val HEADPHONE_STATUS_CHANGE_EVENT: Byte = 0xC1.toByte()
    const val INTERACTION_MODE_CHANGED_EVENT: Byte = 0xC3.toByte()
    const val INTERACTION_EVENT: Byte = 0xC4.toByte()
    const val QUICK_ACCESS_STATE_CHANGED_EVENT: Byte = 0xC5.toByte()
    const val SESSION_TIMEOUT_EVENT: Byte = 0xC6.toByte()

    /** One byte for each field of HpOverallStatus, in declaration order. */
    private const val HEADPHONE_STATUS_SIZE = 17

    /** The order of the capability flags in the two flag bytes, lowest bit first. */
    private const val CAPABILITY_FLAG_COUNT = 10

    /**
     * Only request types have a frame, and any other message throws IllegalArgumentException.
     * Variable-length fields are appended with no length prefix. For example, a DualPayload with a
     * 2-byte id and a 3-byte command gives a 1 + 2 + 3 = 6 byte frame.
     */
    fun encode(message: HeadphoneMessage): ByteArray {
        return when (message) {
            is HeadphoneMessage.GetCapabilitiesRequest -> byteArrayOf(GET_CAPABILITIES)
            is HeadphoneMessage.GetHeadphoneStatusRequest -> byteArrayOf(GET_HEADPHONE_STATUS)
            is HeadphoneMessage.GetQuickAccessStateRequest -> byteArrayOf(GET_QUICK_ACCESS_STATE)
            is HeadphoneMessage.ClearRequest -> byteArrayOf(CLEAR)
            is HeadphoneMessage.StopRequest -> byteArrayOf(STOP)
            is HeadphoneMessage.SetSpeechDetection -> byteArrayOf(SET_SPEECH_DETECTION, message.enable.toByte())
            is HeadphoneMessage.SetInteractionMode -> byteArrayOf(SET_INTERACTION_MODE, message.mode.ordinal.toByte())
            is HeadphoneMessage.QuickAccessTarget -> byteArrayOf(QUICK_ACCESS_TARGET) + message.targetQuickAccessId
            is HeadphoneMessage.DualPayload ->
                byteArrayOf(CUSTOM_PLAYBACK) + message.targetQuickAccessId + message.playbackCommand

            else -> throw IllegalArgumentException("No frame for $message")
        }
    }

    /**
     * Returns null for an empty frame, an unknown code or any payload its parser rejects, and
     * BleConnectionManager maps that null to an invalid-data error. Example: [0x97, 0x01] gives
     * Result(true), while [0x97, 0x02] fails singleFlag and is logged as 9702.
     */
    fun decode(frame: ByteArray): HeadphoneMessage? {
        if (frame.isEmpty()) {
            Logger.error("Empty command frame")
            return null
        }
        // A one-byte frame yields an empty payload here, which is exactly what
        // SESSION_TIMEOUT_EVENT requires.
        val payload = frame.copyOfRange(1, frame.size)
        val message = when (frame[0]) {
            RESULT -> payload.singleFlag()?.let { HeadphoneMessage.Result(it) }
            SET_SPEECH_DETECTION_RESPONSE -> payload.singleFlag()?.let { HeadphoneMessage.SetSpeechDetectionResponse(it) }
            // The first byte is the success flag and is true only when it equals 1; unlike
            // singleFlag, any other value reads as false. The second byte is the SpeechState
            // ordinal.
            SET_INTERACTION_MODE_RESPONSE ->
                if (payload.size == 2) enumAt<SpeechState>(payload, 1)?.let {
                    HeadphoneMessage.SetInteractionModeResponse(payload[0] == 1.toByte(), it)
                } else null
            CUSTOM_PLAYBACK_RESPONSE -> payload.singleFlag()?.let { HeadphoneMessage.CustomPlaybackResponse(it) }
            GET_CAPABILITIES_RESPONSE -> decodeCapabilities(payload)?.let { HeadphoneMessage.GetCapabilitiesResponse(it) }
            GET_HEADPHONE_STATUS_RESPONSE -> decodeStatus(payload)?.let { HeadphoneMessage.GetHeadphoneStatusResponse(it) }
            HEADPHONE_STATUS_CHANGE_EVENT -> decodeStatus(payload)?.let { HeadphoneMessage.HeadphoneStatusChangeEvent(it) }
            GET_QUICK_ACCESS_STATE_RESPONSE -> if (PayloadValidator.allServiceIdsValid(payload)) {
                HeadphoneMessage.GetQuickAccessStateResponse(HpQaServicesData(HpQaServicesData.parseServiceIds(payload)))
            } else null
            QUICK_ACCESS_STATE_CHANGED_EVENT -> if (PayloadValidator.allServiceIdsValid(payload)) {
                HeadphoneMessage.QuickAccessStateChangedEvent(HpQaServicesData(HpQaServicesData.parseServiceIds(payload)))
            } else null
            INTERACTION_MODE_CHANGED_EVENT -> if (payload.size == 2) {
                val reason = enumAt<ConnectionTrigger>(payload, 0)
                val mode = enumAt<SpeechState>(payload, 1)
                if (reason != null && mode != null) HeadphoneMessage.InteractionModeChangedEvent(reason, mode) else null
            } else null
            INTERACTION_EVENT ->
                if (payload.size == 1) enumAt<Polarity>(payload, 0)?.let { HeadphoneMessage.InteractionEvent(it) } else null
            SESSION_TIMEOUT_EVENT -> if (payload.isEmpty()) HeadphoneMessage.SessionTimeoutEvent else null
            else -> null
        }
        if (message == null) {
            // The frame is logged with its code byte, each byte written as two uppercase hex
            // digits with no separator.
            Logger.error("Invalid command frame: ${frame.joinToString("") { "%02X".format(it) }}")
        }
        return message
    }

    private fun Boolean.toByte(): Byte = if (this) 1 else 0

    /**
     * A flag must be exactly one byte holding 0 or 1; a 2 or an empty payload gives null.
     */
    private fun ByteArray.singleFlag(): Boolean? =
        if (size == 1 && (this[0] == 0.toByte() || this[0] == 1.toByte())) this[0] == 1.toByte() else null

    /**
     * payload[index].toInt() sign-extends, so bytes 0x80..0xFF become negative indices and
     * getOrNull returns null, as it does for any ordinal past the last constant. Callers must make
     * sure the index lies within the payload.
     */
    private inline fun <reified T : Enum<T>> enumAt(payload: ByteArray, index: Int): T? =
        enumValues<T>().getOrNull(payload[index].toInt())

    /**
     * Needs exactly 17 bytes, with byte 2 (first-time wear) being 0 or 1. Every other byte is an
     * enum ordinal, and an unmapped one returns null from decodeStatus itself through the ?:
     * return null in the argument list.
     */
    private fun decodeStatus(p: ByteArray): HpOverallStatus? {
        if (p.size != HEADPHONE_STATUS_SIZE || (p[2] != 0.toByte() && p[2] != 1.toByte())) return null
        return HpOverallStatus(
            isWearRight = enumAt<OnOffState>(p, 0) ?: return null,
            isWearLeft = enumAt<OnOffState>(p, 1) ?: return null,
            isFirstTimeWear = p[2] == 1.toByte(),
            isSpeechState = enumAt<ActiveState>(p, 3) ?: return null,
            isMediaPlaying = enumAt<ActiveState>(p, 4) ?: return null,
            isCalling = enumAt<ActiveState>(p, 5) ?: return null,
            isVoiceAssistantActive = enumAt<ActiveState>(p, 6) ?: return null,
            isQuickAttention = enumAt<ActiveState>(p, 7) ?: return null,
            isHeadphoneBusy = enumAt<BusyState>(p, 8) ?: return null,
            isMediaPlayingFromOtherDevice = enumAt<ActiveState>(p, 9) ?: return null,
            isGoogleAssistantAssigned = enumAt<ActiveState>(p, 10) ?: return null,
            isAdaptiveSoundControlActive = enumAt<ActiveState>(p, 11) ?: return null,
            isSensorOccupiedByOtherDevice = enumAt<ActiveState>(p, 12) ?: return null,
            isA2dpConnected = enumAt<ActiveState>(p, 13) ?: return null,
            isANCSOccupiedByOtherDevice = enumAt<ActiveState>(p, 14) ?: return null,
            multipointSetting = enumAt<MultipointSetting>(p, 15) ?: return null,
            isPCConnected = enumAt<ActiveState>(p, 16) ?: return null,
        )
    }

    /** Two MTU bytes (big-endian), two flag bytes, then the version text in UTF-8. */
    private fun decodeCapabilities(p: ByteArray): ElteTorData? {
        // Four bytes is the minimum: the MTU and the flag bytes, followed by an empty version
        // string.
        if (p.size < 4) return null
        // The flags are little-endian, while the MTU below is big-endian. For p = [0x00, 0xF7,
        // 0x05, 0x00], flags is 5 (bits 0 and 2: speech detection and custom playback) and mtuSize
        // is 247.
        val flags = (p[2].toInt() and 0xFF) or ((p[3].toInt() and 0xFF) shl 8)
        val flag = { i: Int -> flags and (1 shl i) != 0 }
        // Any bit from 10 up rejects the frame; for example, p[3] = 0x04 sets bit 10 and gives
        // null.
        if (flags shr CAPABILITY_FLAG_COUNT != 0) return null
        return ElteTorData(
            version = String(p, 4, p.size - 4, Charsets.UTF_8),
            mtuSize = ((p[0].toInt() and 0xFF) shl 8) or (p[1].toInt() and 0xFF),
            isSpeechDetectionSupported = flag(0),
            isQuickAccessSupported = flag(1),
            isCustomPlaybackSupported = flag(2),
            isConnectionHandoverSupported = flag(3),
            isScenarioFiredSupported = flag(4),
            isAppLaunchCommandSupported = flag(5),
            isInteractionModeYesNoOnlySupported = flag(6),
            isAfterWorkSupported = flag(7),
            isXimalayaSupported = flag(8),
            isAppSupportWithoutFotaSupported = flag(9),
        )
    }
}
