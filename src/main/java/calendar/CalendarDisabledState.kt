package calendar

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Whether the calendar status is temporarily disabled, and until when (epoch milliseconds).
 */
@Serializable
sealed class CalendarDisabledState {
    @Serializable
    object NotSet : CalendarDisabledState()

    @Serializable
    data class Disabled(val untilMillis: Long) : CalendarDisabledState()

    fun toJsonString(): String = Json.encodeToString(serializer(), this)

    companion object {
        fun fromJsonString(jsonString: String): CalendarDisabledState =
            Json.decodeFromString(serializer(), jsonString)
    }
}
