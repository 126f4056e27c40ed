/*
 * Decodes a two-byte speaker status field into SpeakerStatus flags for raw headset messages whose
 * subclasses supply the payload. Each set bit of the first byte switches one flag away from its
 * default, and bit 0 of the second byte sets isCalling. createStatusResult wraps the parsed flags
 * in SpeakerStatusData.
 */
package device.status

import app.headset.protocol.SpeakerStatus
import app.headset.protocol.SpeakerStatusData
import headset.state.ActiveState
import headset.state.BusyStatus
import headset.state.OnOffState
import headset.state.StartingPhase
import headset.state.YesNoFlag
import app.sensor.RawMessage as BaseRawMessage

abstract class SpeakerStatusBase(rawData: ByteArray) : BaseRawMessage(rawData) {
    /**
     * Needs at least two bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private fun parseSpeakerStatus(speakerStatusByte: ByteArray): SpeakerStatus {
        var busyStatus = BusyStatus.NOT_BUSY
        var innerEarFitResult = ActiveState.INACTIVE
        var initialModelEstimatedForBothEars = YesNoFlag.NO
        var initialModelApplyToBothEar = YesNoFlag.NO
        var hrViewDisplayRequired = YesNoFlag.NO
        var deviceSwitchState = OnOffState.OFF
        var startingPhase = StartingPhase.BEFORE_STARTING_PAS
        var dataCollectionState = ActiveState.INACTIVE

        // Example: 0x21 has bits 0 and 5 set, giving BUSY and ON with every other first-byte flag
        // left at its default; bit 8 has no effect.
        speakerStatusByte[0].let {
            for (bit in 0..8) {
                if (!it.isBitUnset(bit)) {
                    when (bit) {
                        0 -> busyStatus = BusyStatus.BUSY
                        1 -> innerEarFitResult = ActiveState.ACTIVE
                        2 -> initialModelEstimatedForBothEars = YesNoFlag.YES
                        3 -> initialModelApplyToBothEar = YesNoFlag.YES
                        4 -> hrViewDisplayRequired = YesNoFlag.YES
                        5 -> deviceSwitchState = OnOffState.ON
                        6 -> startingPhase = StartingPhase.AFTER_STARTING_PAS
                        7 -> dataCollectionState = ActiveState.ACTIVE
                        8 -> Unit
                    }
                }
            }
        }

        var activityStatus = ActiveState.INACTIVE
        speakerStatusByte[1].let {
            for (bit in 0..1) {
                if (!it.isBitUnset(bit)) {
                    when (bit) {
                        0 -> activityStatus = ActiveState.ACTIVE
                        1 -> Unit
                    }
                }
            }
        }

        // Values go to the constructor by position, so the local names do not describe the fields
        // they fill; for example, bit 1 of the first byte sets isMediaPlayingFromOtherDevice.
        return SpeakerStatus(
            isDeviceBusy = busyStatus,
            isMediaPlayingFromOtherDevice = innerEarFitResult,
            isA2DPConnected = initialModelEstimatedForBothEars,
            isANCSOccupiedByOtherDevice = initialModelApplyToBothEar,
            isMultipointOff = hrViewDisplayRequired,
            isBTStandbyOn = deviceSwitchState,
            isFirstTimeConnect = startingPhase,
            isMediaPlaying = dataCollectionState,
            isCalling = activityStatus
        )
    }

    /**
     * True when the bit at position count is clear; for 0x04 and count 2 the mask is 0x04 and the
     * and is nonzero, so it returns false.
     */
    private fun Byte.isBitUnset(count: Int): Boolean =
        (this.toInt() and (0x01 shl count)) == 0x00

    protected fun createStatusResult(speakerStatusByte: ByteArray) =
        SpeakerStatusData(
            speakerStatus = parseSpeakerStatus(speakerStatusByte)
        )

    abstract var payload: ByteArray?
    fun getStatusBytes(): ByteArray? {
        return payload
    }
}
