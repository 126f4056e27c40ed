/*
 * Availability-time choices passed to availableTime; each label equals its constant's name.
 */
package app.wearable.log

enum class AvailableTime(val label: String) {
    Always("Always"),
    WorkTime("WorkTime"),
    PrivateTime("PrivateTime"),
    Never("Never")
}
