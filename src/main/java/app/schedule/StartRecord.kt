package app.schedule

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import metadata.AppInfoRecord
import metadata.BooleanRestriction
import metadata.RecordKey
import metadata.StringRestriction

/**
 * Builds on AppInfoRecord rather than IndexRecord, so it declares its own localTime key, pattern
 * and timestamp. Its init registers four rules: isGoogleAssistantAssigned, startFrom (limited by 1
 * and 64), success and localTime. It then writes the current time.
 */
class StartRecord : AppInfoRecord() {
    private enum class Index(override val keyName: String) : RecordKey {
        IsGoogleAssistantAssigned("isGoogleAssistantAssigned"),
        StartFrom("startFrom"),
        Success("success"),
        LocalTime("localTime")
    }

    private fun currentTimestamp() =
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    private fun initLocalTime() = setString(Index.LocalTime.keyName, currentTimestamp())

    /**
     * These setters are typed to return AppInfoRecord, not StartRecord. A chain after one of them
     * can only reach AppInfoRecord's members unless it is cast back.
     */
    fun setIsGoogleAssistantAssigned(isGoogleAssistantAssigned: Boolean): AppInfoRecord =
        setBoolean(Index.IsGoogleAssistantAssigned.keyName, isGoogleAssistantAssigned)

    fun setStartFrom(startFrom: String): AppInfoRecord = setString(Index.StartFrom.keyName, startFrom)

    fun setSuccess(success: Boolean): AppInfoRecord = setBoolean(Index.Success.keyName, success)


    init {
        // The localTime rule repeats IndexRecord's: 19-character bounds and a yyyy-MM-dd HH:mm:ss
        // regex, matching what currentTimestamp produces.
        addRestrictions(
            BooleanRestriction(Index.IsGoogleAssistantAssigned, true),
            StringRestriction(Index.StartFrom, true, null, 1, 64),
            BooleanRestriction(Index.Success, true),
            StringRestriction(
                Index.LocalTime, true,
                "^[0-9]{4}-[0-9]{2}-[0-9]{2}\\s[0-9]{2}:[0-9]{2}:[0-9]{2}$",
                19, 19
            )
        )
        // The timestamp uses LocalDateTime.now(), the JVM's default time zone at the moment of
        // construction.
        initLocalTime()
    }

    companion object
}
