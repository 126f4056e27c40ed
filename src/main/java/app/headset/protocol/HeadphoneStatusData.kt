package app.headset.protocol

import headset.state.ActiveState
import headset.state.BusyStatus
import headset.state.WearStatus

/**
 * Headphone status snapshot.
 */
data class HeadphoneStatusData(
    /** Wear state of the right earbud. */
    val isWearRight: WearStatus,
    /** Wear state of the left earbud. */
    val isWearLeft: WearStatus,
    /** Whether this is the first time the headset is worn. */
    val isFirstTimeWear: Boolean,
    /** Speech state. */
    val isSpeechState: ActiveState,
    /** Media playback state. */
    val isMediaPlaying: ActiveState,
    /** Call state. */
    val isCalling: ActiveState,
    /** Voice assistant activation state. */
    val isVoiceAssistantActive: ActiveState,
    /** Quick Attention state. */
    val isQuickAttention: ActiveState,
    /** Whether the device is busy. */
    val isDeviceBusy: BusyStatus,
    /** Whether media is playing from another device. */
    val isMediaPlayingFromOtherDevice: ActiveState,
    /** Whether the Google assistant is assigned. */
    val isGoogleAssistantAssigned: ActiveState,
    /** Whether adaptive sound control is active. */
    val isAdaptiveSoundControlActive: ActiveState,
    /** Whether the sensor is occupied by another device. */
    val isSensorOccupiedByOtherDevice: ActiveState,
    /** Whether A2DP is connected. */
    val isA2DPConnected: ActiveState,
    /** Whether ANCS is occupied by another device. */
    val isANCSOccupiedByOtherDevice: ActiveState,
    /** Whether AVRCP is playing. */
    val isAVRCPPlaying: ActiveState,
    /** Whether multipoint is off. */
    val isMultipointOff: ActiveState,
    /** Whether a PC is connected. */
    val isPCConnected: ActiveState,
    /** Whether Head Gesture is enabled. */
    val isHeadgestureEnabled: ActiveState,
)
