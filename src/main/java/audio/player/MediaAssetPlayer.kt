/*
 * Plays a sound from the app's bundled assets on one Android MediaPlayer and reports at most one
 * PlayResult per play request to that request's callback. play stops any earlier playback, then
 * builds, prepares and starts a new player. The new player's completion and error listeners report
 * a result and then stop. Whichever of SUCCESS, ERROR or CANCEL arrives first is the only one the
 * caller sees.
 */
package audio.player

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import app.log.Logger
import oblerex.PlayResult
import oblerex.PlayResultCallback

class MediaAssetPlayer(private val appContext: Context) : AudioPlayer {
    private var mediaPlayer: MediaPlayer? = null
    private var resultCallback: PlayResultCallback? = null
    private fun clearCallback() {
        resultCallback = null
    }

    /**
     * Delivers once and then drops the callback, so a later result for the same request, like the
     * CANCEL from stop after SUCCESS, is only logged.
     */
    private fun notifyResult(result: PlayResult) {
        if (resultCallback != null) {
            resultCallback?.onResult(result)
            clearCallback()
            Logger.d(
                "PLay result is: $result"
            )
        } else {
            Logger.d(
                "Trying to send play result to listeners, but callback object is null"
            )
        }
    }

    companion object {
        private fun onPlaybackComplete(
            soundName: String,
            mediaAssetPlayer: MediaAssetPlayer,
            player: MediaPlayer
        ) {
            Logger.d(
                "$soundName finished playing"
            )
            // Reporting before stop leaves stop's CANCEL with no callback to reach.
            mediaAssetPlayer.notifyResult(PlayResult.SUCCESS)
            mediaAssetPlayer.stop()
        }

        private fun onPlaybackError(
            mediaAssetPlayer: MediaAssetPlayer,
            soundName: String,
            player: MediaPlayer,
            what: Int,
            extra: Int
        ): Boolean {
            mediaAssetPlayer.notifyResult(PlayResult.ERROR)
            Logger.d("Error playing $soundName")
            mediaAssetPlayer.stop()
            // Returning true marks the error handled, so MediaPlayer does not go on to call the
            // completion listener and report SUCCESS as well.
            return true // handled
        }
    }

    override fun play(soundName: String, mediaPlayResultCallback: PlayResultCallback, loop: Boolean) {
        Logger.d(
            "Play from assets the file name: $soundName"
        )
        // Stopping first sends CANCEL to the previous request's callback; it has to run before the
        // new callback is stored, or the new caller would receive that CANCEL.
        stop()
        resultCallback = mediaPlayResultCallback
        try {
            mediaPlayer = MediaPlayer()
            // An unknown asset name makes openFd throw, which lands in the catch below and reports
            // ERROR.
            appContext.assets.openFd(soundName).use { fd ->
                mediaPlayer?.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            }
            // With looping on, completion never fires, so only stop or an error ends the request.
            mediaPlayer?.isLooping = loop 
            mediaPlayer?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            mediaPlayer?.setOnCompletionListener { player: MediaPlayer ->
                onPlaybackComplete(soundName, this, player)
            }
            mediaPlayer?.setOnErrorListener { player: MediaPlayer, what: Int, extra: Int ->
                onPlaybackError(
                    this,
                    soundName,
                    player,
                    what,
                    extra
                )
            }
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } catch (e: Exception) {
            mediaPlayer?.release()
            mediaPlayer = null
            notifyResult(PlayResult.ERROR)
            Logger.w(
                "mediaPlayer play exception: $e"
            )
        }
    }

    @Synchronized
    override fun stop() {
        Logger.d("Will stop playing")
        mediaPlayer?.let {
            it.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
            notifyResult(PlayResult.CANCEL)
        }
    }
}
