package domain.model

/**
 * Describes the overall status of a headphone device.
 */
data class HpOverallStatus(
    val isWearRight: OnOffState,
    val isWearLeft: OnOffState,
    val isFirstTimeWear: Boolean,
    val isSpeechState: ActiveState,
    val isMediaPlaying: ActiveState,
    val isCalling: ActiveState,
    val isVoiceAssistantActive: ActiveState,
    val isQuickAttention: ActiveState,
    val isHeadphoneBusy: BusyState,
    val isMediaPlayingFromOtherDevice: ActiveState,
    val isGoogleAssistantAssigned: ActiveState,
    val isAdaptiveSoundControlActive: ActiveState,
    val isSensorOccupiedByOtherDevice: ActiveState,
    val isA2dpConnected: ActiveState,
    val isANCSOccupiedByOtherDevice: ActiveState,
    val multipointSetting: MultipointSetting,
    val isPCConnected: ActiveState
)
