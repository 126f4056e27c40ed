package app.system

import android.os.Handler
import android.os.Looper

/**
 * SystemUtils provides access to the system clock and the main thread.
 */
object SystemUtils {
    /**
     * Returns the current system time in milliseconds since January 1, 1970 UTC.
     */
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Creates a Handler attached to the main thread's Looper.
     * This is useful for scheduling tasks to run on the main thread.
     */
    fun createMainHandler(): Handler = Handler(Looper.getMainLooper())
}
