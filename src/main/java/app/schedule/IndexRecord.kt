/*
 * Shared base for the records that stamp themselves with local time. A subclass passes its field
 * restrictions up to AbstractRecord. This init then adds a localTime rule and writes the current
 * time, so every subclass carries localTime without declaring it.
 */
package app.schedule

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import metadata.AbstractRecord
import metadata.RecordKey
import metadata.Restriction
import metadata.StringRestriction
import metadata.column.Column

abstract class IndexRecord<T : IndexRecord<T>>(vararg restrictions: Restriction) : AbstractRecord<T>(restrictions) {

    /**
     * Only columns that are also Restriction instances are kept; any other column is dropped
     * before reaching the primary constructor.
     */
    constructor(columns: Array<out Column>) : this(*columns.filterIsInstance<Restriction>().toTypedArray())

    private enum class Key(override val keyName: String) : RecordKey {
        LocalTime("localTime")
    }

    private fun currentTimestamp() =
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun initLocalTime(): T = setString(Key.LocalTime.keyName, currentTimestamp())

    init {
        // The two 19s match the length of a yyyy-MM-dd HH:mm:ss value (4+1+2+1+2+1+2+1+2+1+2 =
        // 19). The regex's \s accepts the single space between date and time.
        addRestrictions(
            StringRestriction(
                Key.LocalTime,
                true,
                "^[0-9]{4}-[0-9]{2}-[0-9]{2}\\s[0-9]{2}:[0-9]{2}:[0-9]{2}$",
                19,
                19
            )
        )
        initLocalTime()
    }
}
