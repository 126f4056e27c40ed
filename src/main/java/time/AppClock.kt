/*
 * Returns the current instant from the system clock at one shared access point.
 */
package time

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The app's clock.
 */
object AppClock {
    fun now(): Instant = Clock.System.now()
}
