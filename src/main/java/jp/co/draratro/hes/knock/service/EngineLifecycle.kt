/*
 * Declares the pause, resume, start and stop lifecycle contract for the engine.
 */
package jp.co.draratro.hes.knock.service

interface EngineLifecycle {
    fun pause()
    fun resume()
    fun start()
    fun stop()
}
