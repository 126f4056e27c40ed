package parser

import app.calendar.sync.DisabledTime
import com.facebook.react.bridge.ReadableMap

/**
 * Reads the temporary disable that JS sends: {type: "OneHour" | "EndOfMonth" | "UntilNextEvent"}
 * or {type: "FixedDuration", durationInMillis: number}. Anything else gives null.
 */
object TemporaryDisableParser {
    fun parse(map: ReadableMap): DisabledTime? {
        if (!map.hasKey("type")) return null
        return when (map.getString("type")) {
            "OneHour" -> DisabledTime.OneHour
            "EndOfMonth" -> DisabledTime.EndOfMonth
            "UntilNextEvent" -> DisabledTime.UntilNextEvent
            "FixedDuration" ->
                if (map.hasKey("durationInMillis")) {
                    DisabledTime.FixedDuration(map.getDouble("durationInMillis").toLong())
                } else {
                    null
                }
            else -> null
        }
    }
}
