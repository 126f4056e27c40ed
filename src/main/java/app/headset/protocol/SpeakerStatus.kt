/*
 * Holds one immutable snapshot of speaker state for the headset protocol layer, mixing busy,
 * active, yes/no, on/off and starting-phase flag types.
 */
package app.headset.protocol

import headset.state.ActiveState
import headset.state.BusyStatus
import headset.state.OnOffState
import headset.state.StartingPhase
import headset.state.YesNoFlag

/**
 * Data class equality compares all nine flags, and copy can change one flag at a time.
 */
data class SpeakerStatus(
    val isDeviceBusy: BusyStatus,
    val isMediaPlayingFromOtherDevice: ActiveState,
    val isA2DPConnected: YesNoFlag,
    val isANCSOccupiedByOtherDevice: YesNoFlag,
    val isMultipointOff: YesNoFlag,
    val isBTStandbyOn: OnOffState,
    val isFirstTimeConnect: StartingPhase,
    val isMediaPlaying: ActiveState,
    val isCalling: ActiveState
)
