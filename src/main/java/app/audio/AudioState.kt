/*
 * Reads the phone's current speakerphone and call state from the system AudioManager, which is
 * fetched anew on each access.
 */
package app.audio

import android.content.Context
import android.media.AudioManager
import app.info.DeviceInfo

/**
 * What the phone's audio is doing now.
 */
object AudioState {
    private val audioManager: AudioManager
        get() = DeviceInfo.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun isSpeakerOn(): Boolean = audioManager.isSpeakerphoneOn

    /**
     * Communication mode counts as a call too.
     */
    fun isCalling(): Boolean =
        audioManager.mode == AudioManager.MODE_IN_CALL || audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
}
