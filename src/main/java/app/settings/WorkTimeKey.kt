/*
 * Keys for the four integer parts of the work-time window: start hour and minute, and end hour and
 * minute.
 */
package app.settings

enum class WorkTimeKey(
    val keyName: String,
) {
    StartTimeHour("settings.worktime.starttime.hour"),
    StartTimeMinute("settings.worktime.starttime.minute"),
    EndTimeHour("settings.worktime.endtime.hour"),
    EndTimeMinute("settings.worktime.endtime.minute"),
}
