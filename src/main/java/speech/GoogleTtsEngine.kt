/*
 * Speaks text through Android's TextToSpeech, bound to the Google engine package. initialize
 * creates the engine, and its asynchronous init callback records the outcome in ready before
 * setting the language, rate and progress listener. start speaks each message under a fresh
 * utterance id and remembers the caller's listener. Done and error callbacks reach only the
 * listener of the latest utterance.
 */
package speech

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.log.Logger
import app.system.LocaleHelper
import localization.LanguageUtils
import localization.SupportedLocale
import speech.engine.EngineError
import speech.engine.EngineListener
import speech.engine.SpeechEngine
import java.util.UUID

// SpeechEngine implementation that uses the android Text-To-Speech feature
class GoogleTtsEngine(appContext: Context) : SpeechEngine {

    private val context: Context
    private var engine: TextToSpeech? = null
    /**
     * Null while init is pending or after shutdown, true after a successful init, and false after
     * a failed one; start picks its error from these three states.
     */
    private var ready: Boolean? = null
    private val settings: LanguageUtils = LanguageUtils()
    private var observer: EngineListener? = null
    private var currentUtteranceId: String? = null


    init {
        this.context = appContext
    }

    private val initListener: TextToSpeech.OnInitListener = TextToSpeech.OnInitListener { status ->
        onInit(status)
    }

    private val progressListener: UtteranceProgressListener =
        object : UtteranceProgressListener() {
            override fun onDone(utteranceId: String) {
                Logger.debug("On Utterance Done: UtteranceId= $utteranceId")
                takeObserverFor(utteranceId)?.onStopped()
            }

            override fun onError(utteranceId: String) {
                Logger.debug("On error playing UtteranceId= $utteranceId")
                takeObserverFor(utteranceId)?.onError(EngineError.PLAY_ERROR)
            }

            override fun onStart(utteranceId: String) {
                Logger.debug("On Utterance Start: UtteranceId= $utteranceId")
                // This callback neither checks the id nor clears the listener, so onReady goes to
                // whichever listener is current.
                observer?.onReady()
            }

        }

    private fun createUtteranceId() = UUID.randomUUID().toString()

    private fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        if (status == TextToSpeech.SUCCESS) {
            Logger.debug("GoogleTTSEngine initialized successfully")
            setupEngine()
        } else {
            Logger.warn("Unable to initialize GoogleTTSEngine")
        }
    }

    private fun clearObserver() {
        observer = null
    }

    /**
     * Hands back the listener only for the latest utterance and clears it, so each listener gets
     * at most one stop or error. Example: start A, then start B flushes A. onDone(A) then yields
     * null, and onDone(B) yields B's listener.
     */
    private fun takeObserverFor(utteranceId: String): EngineListener? = synchronized(this) {
        if (utteranceId != currentUtteranceId) null else observer.also { clearObserver() }
    }

    private fun setupEngine() {
        Logger.debug("setupEngine")
        val currentLanguage = settings.detectLanguage()
        engine?.let {
            it.language = LocaleHelper.toLocale(languageCode = currentLanguage)
        }
        if (currentLanguage == SupportedLocale.JAPANESE) {
            engine?.setSpeechRate(1.2f)
        }

        engine?.setOnUtteranceProgressListener(progressListener)
        Logger.debug("TTS language = ${engine?.voice}")

    }

    override fun start(message: String, ttsObserver: EngineListener) {
        if (ready == true) {
            val utteranceId = createUtteranceId()
            synchronized(this) {
                observer = ttsObserver
                currentUtteranceId = utteranceId
            }
            // QUEUE_FLUSH drops whatever is still queued or speaking, so only the newest message
            // plays.
            engine?.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } else if (ready == false) {
            ttsObserver.onError(EngineError.UNABLE_TO_INITIALIZE_ENGINE)
        } else if (ready == null) {
            ttsObserver.onError(EngineError.ENGINE_INITIALIZING)
        }
    }

    /**
     * This reports only that an engine object exists, not that init succeeded; start checks ready
     * instead.
     */
    override fun isReady(): Boolean = engine != null

    override fun initialize() {
        if (engine == null) {
            engine = TextToSpeech(context, initListener, "com.google.android.tts")
        } else {
            Logger.warn("Trying to initialize TTS engine when already active")
        }
    }

    override fun shutdown() {
        Logger.debug("TTS will shutdown")
        engine?.shutdown()
        engine = null
        // After this reset, start reports ENGINE_INITIALIZING until initialize runs again and its
        // callback fires.
        ready = null
    }

    override fun stop() {
        if (engine?.isSpeaking == true) {
            engine?.stop()
            Logger.debug("TTS stopped while talking")
            // The listener is cleared after onFinished, so a later onDone for the same utterance
            // finds no listener to notify.
            observer?.onFinished()
            clearObserver()
        }
    }

    companion object {}
}
