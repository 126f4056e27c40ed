/*
 * Plays a sound on Android by passing the resource's name, the result callback and the looping
 * flag to a MediaAssetPlayer. That player is built from the device context, and stop goes straight
 * to the same player.
 */
package app.sound2

import android.content.Context
import app.log.Logger
import audio.player.AudioPlayer
import audio.player.MediaAssetPlayer
import app.info.DeviceInfo
import interaction.SoundResource
import oblerex.PlayResultCallback

class AndroidSoundPlayer : SoundPlayer {
    private val context: Context = DeviceInfo.instance.getContext()
    private val player: AudioPlayer = MediaAssetPlayer(context)

    override fun play(
        soundResource: SoundResource,
        mediaPlayResultCallback: PlayResultCallback,
        isLooping: Boolean
    ) {
        Logger.debug("Android: Will play sound")

        val resourceName: String = soundResource.resourceName
        Logger.debug("soundResourceAndroid is $resourceName")

        // The callback is passed on unchanged, and this class never checks the result itself.
        player.play(
            resourceName,
            mediaPlayResultCallback,
            isLooping
        )
    }

    override fun stop() {
        player.stop()
    }
}
