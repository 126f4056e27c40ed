/*
 * Defines the serializable time conditions that a scenario can hold and round-trips them through
 * JSON with kotlinx.serialization. Three singletons name fixed conditions, and CustomTime carries
 * an explicit start and end time. The @SerialName values are the type discriminators written to
 * and read from the JSON, so renaming them stops stored strings from parsing.
 */
package velmerex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * 時間 に関する条件
 */
@Serializable
sealed class TimeCondition(val value: String) {
    @Serializable
    @SerialName("TimeCondition.WorkTime")
    object WorkTime : TimeCondition("WorkTime")

    @Serializable
    @SerialName("TimeCondition.PrivateTime")
    object PrivateTime : TimeCondition("PrivateTime")

    @Serializable
    @SerialName("TimeCondition.Always")
    object Always : TimeCondition("Always")

    @Serializable
    @SerialName("TimeCondition.CustomTime")
    data class CustomTime(
        val startTimeHour: Int,
        val startTimeMinute: Int,
        val endTimeHour: Int,
        val endTimeMinute: Int
    ) : TimeCondition("CustomTime") {
        fun isWithin(hour: Int, minute: Int): Boolean {
            val now = hour * 60 + minute
            val startTime = startTimeHour * 60 + startTimeMinute
            val endTime = endTimeHour * 60 + endTimeMinute
            // Times are in minutes since midnight with both ends inclusive. When the start is
            // later than the end, the window wraps past midnight: 22:00–06:00 gives 1320 and 360,
            // so 23:30 (1410) and 05:00 (300) both match.
            return if (startTime <= endTime) {
                startTime <= now && now <= endTime
            } else {
                startTime <= now || now <= endTime
            }
        }
    }

    fun toJsonString(): String {
        return Json.encodeToString(this)
    }

    companion object {
        /**
         * decodeFromString throws on malformed JSON or an unknown discriminator.
         */
        fun parse(jsonString: String): TimeCondition {
            return Json.decodeFromString<TimeCondition>(jsonString)
        }
    }
}
