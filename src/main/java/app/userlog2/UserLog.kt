/*
 * Immutable record pairing a log category with its timestamp value.
 */
package app.userlog2

data class UserLog(
    val type: LogType,
    val timestamp: Long
)
