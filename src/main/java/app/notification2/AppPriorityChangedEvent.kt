/*
 * Immutable record of one app's priority change, with its id, name and timestamp.
 */
package app.notification2

data class AppPriorityChangedEvent(
    val appId: String,
    val appName: String,
    val changeEvent: PriorityChange,
    val timestamp: Long
)
