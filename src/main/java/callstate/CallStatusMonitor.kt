package callstate

import android.content.Context
import android.media.AudioManager
import app.info.DeviceInfo

/**
 * The phone's call and audio state, read from AudioManager when asked.
 */
object CallStatusMonitor {
    private val audioManager: AudioManager
        get() = DeviceInfo.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val isSpeakerphoneOn: Boolean
        get() = audioManager.isSpeakerphoneOn

    /**
     * A phone call or a VoIP call is going on.
     */
    val isCallingFromDevice: Boolean
        get() = audioManager.mode == AudioManager.MODE_IN_CALL ||
                audioManager.mode == AudioManager.MODE_IN_COMMUNICATION ||
                audioManager.mode == AudioManager.MODE_RINGTONE

    /**
     * Busy while a call goes on; while other audio plays too, unless media playback override is
     * enabled for the scenario.
     */
    fun isBusy(isMediaPlaybackOverrideEnabled: Boolean): Boolean =
        isCallingFromDevice || (!isMediaPlaybackOverrideEnabled && audioManager.isMusicActive)
}
