/*
 * Pairs calendar settings with the string keys held in keyName.
 */
package app.settings

enum class CalendarSettingKey(
    val keyName: String,
) {
    CalendarAccountName("settings.account"),

    CalendarId("settings.calendar.account.id"),
}
