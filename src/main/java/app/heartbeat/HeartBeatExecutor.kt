/*
 * Contract for a periodic heartbeat that start begins and stop ends.
 */
package app.heartbeat

interface HeartBeatExecutor {
    fun start()
    fun stop()
}
