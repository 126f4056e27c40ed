/*
 * Holds the one current log destination, which stays null until Logger.addDestination sets it.
 */
package app.log

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A StateFlow keeps a single value, so setting it replaces any earlier destination.
 */
val destinations: MutableStateFlow<LogDestination?> = MutableStateFlow(null)

/**
 * The registered destination, read under the names that the callers use.
 */
object LogDestinationRegistry {
    object Holder {
        /**
         * The getter reads the flow on every access, so later replacements are seen.
         */
        val value: LogDestination? get() = app.log.destinations.value
        fun get(): LogDestination? = value
        fun current(): LogDestination? = value
        fun firstOrNull(): LogDestination? = value
    }

    val destinations = Holder
    val current = Holder
    fun holder() = Holder
    fun destinationHolder() = Holder
}
