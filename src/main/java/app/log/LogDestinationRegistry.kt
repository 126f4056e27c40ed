package app.log

/**
 * Declared nullable. Logger.addDestination and Logger.addLog both go through this value.
 */
val destinations: ll.c_2<LogDestination?> = ll.b_2.c(null)
