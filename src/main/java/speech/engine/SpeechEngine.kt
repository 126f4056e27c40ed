/*
 * Speaks text through start, reporting progress to the given EngineListener.
 */
package speech.engine

interface SpeechEngine {
    fun start(text: String, engineListener: EngineListener)
    fun stop()
    fun initialize()
    fun shutdown()
    fun isReady(): Boolean
}
