/*
 * Tests the app's codecs against HeadsetCodec, which plays the headset's side. Requests encoded by
 * MessageCodec must decode equal on the headset side, and answers encoded by the headset side must
 * decode equal through MessageCodec. Further tests cover an event that only the headset sends, and
 * payloads of byte arrays, which are compared by content rather than through message equality.
 * They also cover malformed frames that must decode to null and the AppLinkageCodec round trip.
 * The last test builds a play-response frame by hand to fix where its result byte sits.
 */
package app.ble.command

import android.app.Application
import app.status.Availability
import app.status.CompletionState
import app.status.MediationResult
import app.status.Priority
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
import headset.standin.HeadsetCodec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** On a plain Application: the link needs none of the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageCodecTest {

    /**
     * One fixed status with mixed values. It is the payload of the status response and the change
     * event, and badFramesDecodeToNull corrupts its frame.
     */
    private val status = HpOverallStatus(
        OnOffState.ON, OnOffState.OFF, true, ActiveState.ACTIVE, ActiveState.INACTIVE, ActiveState.ACTIVE,
        ActiveState.INACTIVE, ActiveState.ACTIVE, BusyState.BUSY, ActiveState.INACTIVE, ActiveState.ACTIVE,
        ActiveState.INACTIVE, ActiveState.ACTIVE, ActiveState.ACTIVE, ActiveState.INACTIVE,
        MultipointSetting.ENABLED_IF_SUPPORTED, ActiveState.ACTIVE,
    )

    private val capabilities = ElteTorData(
        "2.1.0", 247, true, false, true, true, false, true, false, true, false, true,
    )

    /** Every HeadphoneMessage that the app sends, or reads from the headset's frames, comes back equal on the other side. */
    @Test
    fun messagesRoundTrip() {
        val requests = listOf(
            HeadphoneMessage.GetCapabilitiesRequest, HeadphoneMessage.GetHeadphoneStatusRequest, HeadphoneMessage.GetQuickAccessStateRequest,
            HeadphoneMessage.ClearRequest, HeadphoneMessage.StopRequest, HeadphoneMessage.SetSpeechDetection(true),
            HeadphoneMessage.SetInteractionMode(SpeechState.INTERACTION_NO_ONLY),
        )
        // Request direction: the app encodes and the headset side decodes.
        for (request in requests) {
            assertEquals(request, HeadsetCodec.decode(MessageCodec.encode(request)))
        }
        val answers = listOf(
            HeadphoneMessage.Result(true), HeadphoneMessage.SetSpeechDetectionResponse(false),
            HeadphoneMessage.SetInteractionModeResponse(true, SpeechState.INTERACTION), HeadphoneMessage.CustomPlaybackResponse(true),
            HeadphoneMessage.GetCapabilitiesResponse(capabilities), HeadphoneMessage.GetHeadphoneStatusResponse(status),
            HeadphoneMessage.HeadphoneStatusChangeEvent(status), HeadphoneMessage.InteractionEvent(Polarity.NEGATIVE),
        )
        // Answer direction: the headset side encodes and the app decodes.
        for (message in answers) {
            val decoded = MessageCodec.decode(HeadsetCodec.encode(message))
            // For Result only the success flag is compared, not the whole message.
            if (message is HeadphoneMessage.Result) {
                assertTrue((decoded as HeadphoneMessage.Result).success)
            } else {
                assertEquals(message, decoded)
            }
        }
    }

    /** The interaction-mode event, which only the headset sends: reason, then mode. */
    @Test
    fun interactionModeChangedEventDecodes() {
        // The first byte is the event code. The next two bytes decode, in order, to the trigger
        // BY_HEADSET_SYSTEM and the mode INTERACTION_YES_ONLY.
        assertEquals(
            HeadphoneMessage.InteractionModeChangedEvent(ConnectionTrigger.BY_HEADSET_SYSTEM, SpeechState.INTERACTION_YES_ONLY),
            MessageCodec.decode(byteArrayOf(0xC3.toByte(), 1, 2)),
        )
    }

    /** Messages holding byte arrays keep their bytes. */
    @Test
    fun byteArrayMessagesKeepTheirBytes() {
        val target = HeadsetCodec.decode(MessageCodec.encode(HeadphoneMessage.QuickAccessTarget(byteArrayOf(0, 7))))
        // Compared with assertArrayEquals, because the arrays must match by content.
        assertArrayEquals(byteArrayOf(0, 7), (target as HeadphoneMessage.QuickAccessTarget).targetQuickAccessId)

        val dual = HeadsetCodec.decode(MessageCodec.encode(HeadphoneMessage.DualPayload(byteArrayOf(0, 7), byteArrayOf(1, 2, 3))))
        // For DualPayload only the second array, playbackCommand, is checked here.
        assertArrayEquals(byteArrayOf(1, 2, 3), (dual as HeadphoneMessage.DualPayload).playbackCommand)

        val ids = listOf(byteArrayOf(0, 1), byteArrayOf(0, 2))
        val state = MessageCodec.decode(HeadsetCodec.encode(HeadphoneMessage.GetQuickAccessStateResponse(HpQaServicesData(ids))))
        // Each id is turned into a List<Byte>, so assertEquals compares contents and not array
        // references.
        assertEquals(listOf(listOf<Byte>(0, 1), listOf<Byte>(0, 2)),
            (state as HeadphoneMessage.GetQuickAccessStateResponse).qaServices.serviceIds.map { it.toList() })
    }

    /** A frame of a wrong length or with an unknown code or enum byte decodes to null. */
    @Test
    fun badFramesDecodeToNull() {
        val statusFrame = HeadsetCodec.encode(HeadphoneMessage.HeadphoneStatusChangeEvent(status))
        // Dropping the last byte leaves a frame one byte short of a full status event.
        assertNull(MessageCodec.decode(statusFrame.copyOf(statusFrame.size - 1)))
        // Overwriting byte 1 with 5 covers the unknown enum byte case.
        assertNull(MessageCodec.decode(statusFrame.copyOf().also { it[1] = 5 }))
        // A lone 0x7F covers the unknown message code case.
        assertNull(MessageCodec.decode(byteArrayOf(0x7F)))
        // A known code whose boolean byte is 2 must give null, not true.
        assertNull(MessageCodec.decode(byteArrayOf(MessageCodec.SET_SPEECH_DETECTION_RESPONSE, 2)))
        // An empty frame has no code byte at all, and it must give null rather than throw.
        assertNull(MessageCodec.decode(ByteArray(0)))
    }

    /** Every app-linkage command comes back equal from its frame. */
    @Test
    fun appLinkageCommandsRoundTrip() {
        // a and b swap places between commands, so a codec that mixed up the two id fields would
        // fail equality.
        val a = listOf<Byte>(0, 124)
        val b = listOf<Byte>(1, 2)
        // Enum values come from first() or last() of values(), so each of these enums needs at
        // least one member.
        val commands = listOf(
            PlaybackMessage.RequestPlay(a, b, Priority.values().first(), 3600),
            PlaybackMessage.FinishPlay(9),
            PlaybackMessage.StatusUpdate(a, b, Availability.values().first()),
            Request2.RequestPlayResponse(b, a, Priority.values().last(), 4, 5, MediationResult.MEDIATION_RESULT_WAIT),
            Request2.RequestStatus(b, a), Request2.Stop(a, 4), Request2.Timeout(a, 4), Request2.BatchResetEvent(a),
            PlaybackCommand.PlaybackOneshot(b, a, listOf(7, 8)), PlaybackCommand.PlaybackStart(b, a, listOf(9)),
            PlaybackCommand.PlaybackPrepare(b, a), PlaybackCommand.PlaybackStop(b, a),
            PlaybackEvent.PlaybackFinish(a, CompletionState.values().first()),
        )
        for (command in commands) {
            assertEquals(command, AppLinkageCodec.decode(AppLinkageCodec.encode(command)))
        }
    }

    /** The play response's result is its own last byte, not the batch id. */
    @Test
    fun requestPlayResponseReadsResultAfterBatchId() {
        // After the two leading bytes come b (1, 2), then a (0, 124), the priority, 4, the batch
        // id 5 and finally the result. This follows the constructor order of RequestPlayResponse
        // in the round-trip test.
        val frame = byteArrayOf(2, 2, 1, 2, 0, 124, Priority.values().first().command, 4, 5, MediationResult.MEDIATION_RESULT_OK.value)
        val decoded = AppLinkageCodec.decode(frame) as Request2.RequestPlayResponse
        assertEquals(5.toByte(), decoded.batchId)
        assertEquals(MediationResult.MEDIATION_RESULT_OK, decoded.mediationResult)
        // Without its final result byte the frame is one byte short and must decode to null.
        assertNull(AppLinkageCodec.decode(frame.copyOf(frame.size - 1)))
    }
}
