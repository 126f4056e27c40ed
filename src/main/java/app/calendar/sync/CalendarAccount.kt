package app.calendar.sync

/**
 * A calendar of the calendar provider: its _id and the account it belongs to.
 */
data class CalendarAccount(val id: String, val accountName: String)
