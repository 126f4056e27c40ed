/*
 * Converts app-linkage command objects to and from byte frames, and keeps no state, so calls can
 * come in any order. decode checks the header, then uses the type byte to pick one of two parsers.
 * Each parser uses the command id byte to pick a case, checks the payload length for that case,
 * and slices out two-byte app ids and single-byte fields. Enum bytes become values through their
 * fromValue lookups, and any mismatch is logged and returns null rather than throwing. encode
 * writes the same header and field order back out, so a layout change to a command must be made in
 * both its decode case and its encode branch.
 */
package app.ble.command

import app.bytes2.toBytes
import app.bytes2.toHexString
import app.log.Logger
import app.status.Availability
import app.status.CompletionState
import app.status.MediationResult
import app.status.Priority
import app.util2.BytesParser

object AppLinkageCodec {

    /**
     * Returns null unless exactly four bytes are given. Otherwise it converts them with
     * BytesParser.bytesToInt, whose byte order must match the Int.toBytes used by encode for a TTL
     * to survive a round trip.
     */
    private fun parseTtl(bytes: ByteArray): Int? {
        if (bytes.size != 4) {
            return null
        }

        // Only the upper bound is checked. A decoded 2000000000 comes back as 1728000000, while
        // 1728000000 itself and any smaller value are returned unchanged.
        val ttl = BytesParser.bytesToInt(bytes)
        // TTL values above the upper bound are clamped to it
        return if (ttl > 1728000000) 1728000000 else ttl
    }

    /**
     * Parses the body of an AUTO_TRIGGER frame, with the two header bytes already removed. It
     * returns null and logs for an unknown command id, a wrong length or an unknown completion
     * state.
     */
    private fun parsePlaybackCommand(commandId: Byte, payload: List<Byte>): AppLinkageCommand? {
        return when (commandId) {
            PlaybackAction.PLAY_ONESHOT.value -> {
                // The range test amounts to size < 4. The four id bytes are required, and any
                // number of further bytes, including none, is allowed.
                if (payload.size !in 4..Int.MAX_VALUE) {
                    Logger.error("Invalid Playback command length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                // Everything after the two ids becomes the action bytes. There is no length field,
                // so their count comes only from the frame length.
                val action = payload.drop(4)
                return PlaybackCommand.PlaybackOneshot(sourceAppId, targetAppId, action)
            }

            // Same layout and length rule as PLAY_ONESHOT, but it builds a PlaybackStart.
            PlaybackAction.PLAY.value -> {
                if (payload.size !in 4..Int.MAX_VALUE) {
                    Logger.error("Invalid Playback command length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                val action = payload.drop(4)
                PlaybackCommand.PlaybackStart(sourceAppId, targetAppId, action)
            }

            // PREPARE and STOP carry only the two ids, so the length must be exactly 4 and any
            // trailing byte causes rejection.
            PlaybackAction.PREPARE.value -> {
                if (payload.size != 4) {
                    Logger.error("Invalid Playback command length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                PlaybackCommand.PlaybackPrepare(sourceAppId, targetAppId)
            }

            PlaybackAction.STOP.value -> {
                if (payload.size != 4) {
                    Logger.error("Invalid Playback command length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                PlaybackCommand.PlaybackStop(sourceAppId, targetAppId)
            }

            // FINISH has no target id: two source-id bytes then one completion-state byte, three
            // in all.
            PlaybackAction.FINISH.value -> {
                if (payload.size != 3) {
                    Logger.error("Invalid Playback command length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                // An unknown state byte makes fromValue return null, which is rejected below
                // instead of producing an event.
                val playResult =
                    CompletionState.fromValue(payload[2])
                if (playResult == null) {
                    Logger.error("Invalid Playback command format: $payload")
                    return null
                }

                PlaybackEvent.PlaybackFinish(sourceAppId, playResult)
            }

            else -> {
                Logger.error("Invalid Playback commandID: $commandId")
                null
            }
        }
    }

    /**
     * Parses the body of a MEDIATION frame. Each message id has one fixed payload length, checked
     * before any index is read, so the indexing below stays within the payload.
     */
    private fun parseMediationCommand(commandId: Byte, payload: List<Byte>): AppLinkageCommand? {
        return when (commandId) {
            MessageType.REQUEST_PLAY.code -> {
                // Nine bytes: source id (0-1), target id (2-3), priority (4) and a four-byte TTL
                // (5-8). With the header that makes an 11-byte frame.
                if (payload.size != 9) {
                    Logger.error("Invalid REQUEST_PLAY length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                // Priority and TTL are both looked up before either is checked, so a single log
                // line reports both values when either fails.
                val priority = Priority.fromValue(payload[4])
                val ttl = parseTtl(
                    byteArrayOf(
                        payload[5],
                        payload[6],
                        payload[7],
                        payload[8]
                    )
                )

                if (priority == null || ttl == null) {
                    Logger.error("Invalid REQUEST_PLAY priority or ttl, priority: $priority, ttl = $ttl")
                    return null
                }

                PlaybackMessage.RequestPlay(sourceAppId, targetAppId, priority, ttl)
            }

            // Eight bytes: ids (0-3), priority (4), session id (5), batch id (6) and mediation
            // result (7). The session and batch ids are taken as raw bytes with no lookup.
            MessageType.REQUEST_PLAY_RESPONSE.code -> {
                if (payload.size != 8) {
                    Logger.error("Invalid REQUEST_PLAY_RESPONSE length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                val priority = Priority.fromValue(payload[4])
                val sessionId = payload[5]
                val batchId = payload[6]
                val mediationResult = MediationResult.fromValue(payload[7])

                if (priority == null || mediationResult == null) {
                    Logger.error("Invalid Mediation command format: $payload")
                    return null
                }

                Request2.RequestPlayResponse(
                    sourceAppId, targetAppId, priority, sessionId, batchId,
                    mediationResult
                )
            }

            MessageType.REQUEST_STATUS.code -> {
                if (payload.size != 4) {
                    Logger.error("Invalid REQUEST_STATUS length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                Request2.RequestStatus(sourceAppId, targetAppId)
            }

            // One availability byte follows the ids. It must map through Availability.fromValue or
            // the frame is rejected.
            MessageType.STATUS_UPDATE.code -> {
                if (payload.size != 5) {
                    Logger.error("Invalid STATUS_UPDATE length: ${payload.size}")
                    return null
                }

                val sourceAppId = listOf(payload[0], payload[1])
                val targetAppId = listOf(payload[2], payload[3])
                val userStatus = Availability.fromValue(payload[4])
                if (userStatus == null) {
                    Logger.error("Invalid Mediation command format: $payload")
                    return null
                }

                PlaybackMessage.StatusUpdate(sourceAppId, targetAppId, userStatus)
            }

            // Only a one-byte session id, so the whole frame is three bytes, the smallest that any
            // case accepts.
            MessageType.FINISH_PLAY.code -> {
                if (payload.size != 1) {
                    Logger.error("Invalid FINISH_PLAY length: ${payload.size}")
                    return null
                }

                val sessionId = payload[0]
                PlaybackMessage.FinishPlay(sessionId)
            }

            // STOP and SESSION_TIMEOUT share a layout: target id in bytes 0-1 and session id in
            // byte 2, with no source id. Only the message id tells them apart.
            MessageType.STOP.code -> {
                if (payload.size != 3) {
                    Logger.error("Invalid STOP length: ${payload.size}")
                    return null
                }

                val targetAppId = listOf(payload[0], payload[1])
                val sessionId = payload[2]
                Request2.Stop(targetAppId, sessionId)
            }

            MessageType.SESSION_TIMEOUT.code -> {
                if (payload.size != 3) {
                    Logger.error("Invalid SESSION_TIMEOUT length: ${payload.size}")
                    return null
                }

                val targetAppId = listOf(payload[0], payload[1])
                val sessionId = payload[2]
                Request2.Timeout(targetAppId, sessionId)
            }

            MessageType.BATCH_RESET_EVENT.code -> {
                if (payload.size != 2) {
                    Logger.error("Invalid BATCH_RESET_EVENT length: ${payload.size}")
                    return null
                }

                val targetAppId = listOf(payload[0], payload[1])
                Request2.BatchResetEvent(targetAppId)
            }

            else -> {
                Logger.error("Invalid Mediation commandID: $commandId")
                null
            }
        }
    }

    /**
     * Entry point for incoming frames. It returns a command, or null after logging when the
     * length, type, id or any enum byte is invalid.
     */
    fun decode(payload: ByteArray): AppLinkageCommand? {
        // Every case below needs at least one payload byte, so a frame of two or fewer bytes could
        // never parse and is rejected here.
        if (payload.size <= 2) {
            Logger.error("Invalid mediation command payload: ${payload.toHexString()}")
            return null
        }

        // Byte 0 is the command type, byte 1 the command id, the rest its payload
        val type = payload[0]
        val commandId = payload[1]
        val commandPayload = payload.drop(2)
        // The same id byte is matched against PlaybackAction or MessageType depending on this type
        // byte, so the type must be settled first. For example, a frame starting 0x02 goes to
        // parseMediationCommand.
        return when (type) {
            CommandType.AUTO_TRIGGER.code -> {
                parsePlaybackCommand(commandId, commandPayload)
            }

            CommandType.MEDIATION.code -> {
                parseMediationCommand(commandId, commandPayload)
            }

            else -> {
                Logger.error("Invalid mediation type = $type, payload = ${payload.toHexString()}")
                return null
            }
        }
    }

    /**
     * Builds the outgoing frame: the CommandType code, then the command id, then the fields in the
     * order decode reads them. Only indexes 0 and 1 of each app id list are read, so a list
     * shorter than two bytes throws.
     */
    fun encode(appLinkageCommand: AppLinkageCommand): ByteArray {
        // There is no else branch, so this when expression compiles only while its branches cover
        // every subclass of the sealed AppLinkageCommand. Adding a subclass forces a branch here.
        return when (appLinkageCommand) {
            is PlaybackMessage.RequestPlay -> {
                // Indexes 0-3 of ttlBytes become frame bytes 7-10, the positions parseTtl reads
                // back once the header is dropped.
                val ttlBytes = appLinkageCommand.ttl.toBytes()
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.REQUEST_PLAY.code,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                    appLinkageCommand.priority.command,
                    ttlBytes[0],
                    ttlBytes[1],
                    ttlBytes[2],
                    ttlBytes[3],
                )
            }

            is PlaybackMessage.FinishPlay -> {
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.FINISH_PLAY.code,
                    appLinkageCommand.sessionId
                )
            }

            is PlaybackMessage.StatusUpdate -> {
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.STATUS_UPDATE.code,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                    appLinkageCommand.userStatus.command,
                )
            }

            is Request2.RequestPlayResponse -> {
                // Ten bytes in all. The mediation result is written from its value property, while
                // priority uses its command property.
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.REQUEST_PLAY_RESPONSE.code,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                    appLinkageCommand.priority.command,
                    appLinkageCommand.sessionId,
                    appLinkageCommand.batchId,
                    appLinkageCommand.mediationResult.value
                )
            }

            is Request2.RequestStatus -> {
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.REQUEST_STATUS.code,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                )
            }

            is Request2.Stop -> {
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.STOP.code,
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                    appLinkageCommand.sessionId
                )
            }

            is Request2.Timeout -> {
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.SESSION_TIMEOUT.code,
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                    appLinkageCommand.sessionId
                )
            }

            is Request2.BatchResetEvent -> {
                byteArrayOf(
                    CommandType.MEDIATION.code,
                    MessageType.BATCH_RESET_EVENT.code,
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                )
            }

            is PlaybackCommand.PlaybackOneshot -> {
                // The action bytes are appended after the six header and id bytes. decode takes
                // every byte after the ids as the action, so none are lost.
                byteArrayOf(
                    CommandType.AUTO_TRIGGER.code,
                    PlaybackAction.PLAY_ONESHOT.value,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                ) + appLinkageCommand.action
            }

            is PlaybackCommand.PlaybackStart -> {
                byteArrayOf(
                    CommandType.AUTO_TRIGGER.code,
                    PlaybackAction.PLAY.value,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                ) + appLinkageCommand.action
            }

            is PlaybackCommand.PlaybackStop -> {
                // STOP and PREPARE write only the ids, giving the exact six-byte frame their
                // decode cases require.
                byteArrayOf(
                    CommandType.AUTO_TRIGGER.code,
                    PlaybackAction.STOP.value,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                )
            }

            is PlaybackCommand.PlaybackPrepare -> {
                byteArrayOf(
                    CommandType.AUTO_TRIGGER.code,
                    PlaybackAction.PREPARE.value,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.targetAppId[0],
                    appLinkageCommand.targetAppId[1],
                )
            }

            is PlaybackEvent.PlaybackFinish -> {
                // Writes the source id and the completion state's value with no target id, which
                // matches the five-byte frame decode accepts.
                byteArrayOf(
                    CommandType.AUTO_TRIGGER.code,
                    PlaybackAction.FINISH.value,
                    appLinkageCommand.sourceAppId[0],
                    appLinkageCommand.sourceAppId[1],
                    appLinkageCommand.playResult.value
                )
            }
        }
    }
}
