/*
 * Receives ready, stopped, finished and error events from a SpeechEngine.
 */
package speech.engine

interface EngineListener {
    fun onReady()
    fun onStopped()
    fun onFinished()
    fun onError(engineError: EngineError)
}
