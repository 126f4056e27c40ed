package log

import app.log.LogLevel
import app.log.Logger

/**
 * Log of the playback mediation.
 */
object PlaybackManager {
    fun log(debug: LogLevel, message: String) = Logger.log(debug, message)
}
