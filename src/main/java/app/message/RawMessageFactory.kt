/*
 * Maps one notified frame to a typed message by the unsigned value of its first byte. Replies and
 * events are dispatched separately, and an opcode with no branch gives null. Every branch builds
 * the message, runs its own parse and stores that result with setParsed. So a frame too short for
 * its type still comes back as an object, only marked unparsed, and callers must check that flag
 * instead of testing for null.
 */
package app.message

import app.events.AlarmEventData
import app.events.AlarmInfoData
import app.events.AlarmNotifyData
import app.events.AlarmSettingChangedEvent
import app.events.AlarmUpdateData
import app.events.ClientIdEvent
import app.events.RingingAlarmChangedEvent
import app.events.SpeakerSetData
import app.events.SpeakerStatusChangedEvent
import app.events.StateData
import app.events.StateNotifyData
import app.events.StatusEventData
import app.packet2.AckResponse
import app.packet2.ByteListResponse
import app.packet2.CurrentTimeResponse
import app.packet2.DataPairResponse
import app.packet2.DetailResponse
import app.packet2.DeviceModeResponse
import app.packet2.FlagResponse
import app.packet2.ListResponse
import app.packet2.LongPayloadResponse
import app.packet2.ModeResponse
import app.packet2.NameResponse
import app.packet2.NamedResponse
import app.packet2.ConnectResponse
import app.packet2.NotifyAlarmData
import app.packet2.VolumeResponse
import app.packet2.SpeakerStatusResponse
import app.packet2.ParamsResponse
import app.packet2.PayloadResponse
import app.packet2.RawResponse
import app.packet2.RecordListResponse
import app.packet2.RecordsFlagResponse
import app.packet2.SegmentResponse
import app.packet2.StatusResponse
import app.sensor.RawMessage as BaseRawMessage

/**
 * Turns the autoplay link's notified bytes into messages. Byte 0 is the opcode: a reply has its
 * request's opcode with the high bit set (0x80-0xBF), an event is 0xC0 or above. Each message is
 * parsed here and keeps whether that parse succeeded (isSuccess).
 */
object RawMessageFactory {
    /** Opcodes of the replies that are not answers to an AutoPlayService command. */
    private const val FIRST_OTHER_REPLY = 0xA0
    /**
     * The exclusive upper bound of the reply range and the base that decodeEvent subtracts from
     * the opcode.
     */
    private const val FIRST_EVENT = 0xC0

    /**
     * Byte is signed, so the mask is needed: 0x81 is -127 as a Byte, and -127 and 0xFF gives 129,
     * which falls inside the range. Null or empty data is not a reply.
     */
    fun isReply(data: ByteArray?): Boolean =
        data != null && data.isNotEmpty() && (data[0].toInt() and 0xFF) in 0x80 until FIRST_EVENT

    /**
     * The isReply check runs before data[0] is read, so an empty array returns null instead of
     * throwing.
     */
    fun decodeReply(data: ByteArray): BaseRawMessage? {
        if (!isReply(data)) return null
        return when (data[0].toInt() and 0xFF) {
            // The comment after each branch names the command whose reply this is; opcodes between
            // the listed ones, such as 0x83 or 0x97, fall through to null.
            0x81 -> SegmentResponse(data).also { it.setParsed(it.parse()) } // start
            0x82 -> ModeResponse(data).also { it.setParsed(it.parse()) } // interaction mode
            0x84 -> PayloadResponse(data).also { it.setParsed(it.parse()) } // data
            0x86 -> RawResponse(data).also { it.setParsed(it.parse()) } // stop
            0x88 -> FlagResponse(data).also { it.setParsed(it.parse()) } // autoplay on/off
            0x89 -> AckResponse(data).also { it.setParsed(it.parse()) } // pause
            0x93 -> DataPairResponse(data).also { it.setParsed(it.parse()) } // trigger
            0x94 -> ConnectResponse(data).also { it.setParsed(it.parse()) } // connect
            // The disconnect reply uses the same type as the stop reply at 0x86.
            0x95 -> RawResponse(data).also { it.setParsed(it.parse()) } // disconnect
            0x96 -> DetailResponse(data).also { it.setParsed(it.parse()) } // status
            // These branches cover 0xA0 to 0xAD; for example, offset 13 is 0xAD. Opcodes 0xAE to
            // 0xBF pass isReply but have no branch, so they return null.
            FIRST_OTHER_REPLY + 0 -> ParamsResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 1 -> NotifyAlarmData(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 2 -> DeviceModeResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 3 -> RecordsFlagResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 4 -> RecordListResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 5 -> NamedResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 6 -> NameResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 7 -> LongPayloadResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 8 -> CurrentTimeResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 9 -> VolumeResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 10 -> SpeakerStatusResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 11 -> ByteListResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 12 -> ListResponse(data).also { it.setParsed(it.parse()) }
            FIRST_OTHER_REPLY + 13 -> StatusResponse(data).also { it.setParsed(it.parse()) }
            else -> null
        }
    }

    /**
     * There is no isReply call here. An opcode below 0xC0 gives a negative offset, for example
     * 0x81 gives 129 - 192 = -63, and ends in the null branch.
     */
    fun decodeEvent(data: ByteArray): BaseRawMessage? {
        if (data.isEmpty()) return null
        return when ((data[0].toInt() and 0xFF) - FIRST_EVENT) {
            // Offset 0 is opcode 0xC0.
            0 -> ClientIdEvent(data).also { it.setParsed(it.parse()) }
            1 -> StatusEventData(data).also { it.setParsed(it.parse()) }
            2 -> AlarmEventData(data).also { it.setParsed(it.parse()) }
            3 -> AlarmUpdateData(data).also { it.setParsed(it.parse()) }
            4 -> StateData(data).also { it.setParsed(it.parse()) }
            5 -> StateNotifyData(data).also { it.setParsed(it.parse()) }
            6 -> SpeakerSetData(data).also { it.setParsed(it.parse()) }
            7 -> AlarmInfoData(data).also { it.setParsed(it.parse()) }
            8 -> SpeakerStatusChangedEvent(data).also { it.setParsed(it.parse()) }
            9 -> AlarmSettingChangedEvent(data).also { it.setParsed(it.parse()) }
            10 -> RingingAlarmChangedEvent(data).also { it.setParsed(it.parse()) }
            // Offset 11 is opcode 0xCB, so 0xCC through 0xFF return null.
            11 -> AlarmNotifyData(data).also { it.setParsed(it.parse()) }
            else -> null
        }
    }
}
