/*
 * Requests transient audio focus from the system AudioManager, using one of two prebuilt requests
 * that differ only in whether other audio may duck, and that share one change listener. Each
 * request call stores the request it sent, so abandon can later release that exact object and then
 * clear it; abandon before any request releases nothing. Every focus change except a full gain is
 * passed to the base class as a loss through notifyListener.
 */
package app.audiofocus

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import app.log.Logger

/**
 * Requests and abandons audio focus through the AudioManager.
 */
class AudioFocusController(private val context: Context) : AudioFocusHandler() {

    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Logger.v { "focusChange=$focusChange" }
        // Any change other than a full gain counts as losing focus
        if(focusChange != AudioManager.AUDIOFOCUS_GAIN) {
            notifyListener()
        }
    }

    /**
     * Both requests are built once with the instance, so repeated request calls reuse the same
     * objects.
     */
    private val duckRequest =
        createRequest(mayDuck = true, afChangeListener = focusListener)

    private val exclusiveRequest =
        createRequest(mayDuck = false, afChangeListener = focusListener)

    /**
     * Null before the first request and after abandon.
     */
    private var focusRequest: AudioFocusRequest? = null

    override fun abandon() {
        Logger.v { "abandonAudioFocus" }
        val am =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        focusRequest?.let { am.abandonAudioFocusRequest(it) }
        focusRequest = null
    }

    override fun request(mayDuck: Boolean): Boolean {
        val am =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusRequest = requestFor(mayDuck)
        val result = am.requestAudioFocus(focusRequest)
        // Stored even when focus was not granted, so a later abandon still releases it.
        this.focusRequest = focusRequest
        Logger.v { "requestAudioFocus: result=$result" }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun requestFor(canDuck: Boolean): AudioFocusRequest =
        if(canDuck) duckRequest else exclusiveRequest
    companion object {

        private fun createRequest(
            mayDuck: Boolean,
            afChangeListener: AudioManager.OnAudioFocusChangeListener,
        ): AudioFocusRequest {
            // Both variants ask for transient focus; only the ducking one lets others keep playing
            // quietly.
            val focusFlag = if(mayDuck) AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK else AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            return AudioFocusRequest.Builder(focusFlag).setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
            ).setAcceptsDelayedFocusGain(false).setOnAudioFocusChangeListener(afChangeListener)
                .build()
        }
    }
}
