package app.log

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Declared nullable. Logger.addDestination and Logger.addLog both go through this value.
 */
val destinations: MutableStateFlow<LogDestination?> = MutableStateFlow(null)
