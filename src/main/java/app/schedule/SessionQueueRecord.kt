/*
 * Defines a queue-state record holding a sessionId, a priority and a remainingNumber count, plus
 * the inherited localTime, under kind code 24014.
 */
package app.schedule

import metadata.IntRestriction
import metadata.RecordKey
import metadata.StringRestriction

/**
 * Both strings are limited by 1 and 128. remainingNumber takes 0 and Int.MAX_VALUE as its limits,
 * and setInt stores it as an Int.
 */
class SessionQueueRecord : IndexRecord<SessionQueueRecord>(
    StringRestriction(Index.SessionId, true, null, 1, 128),
    StringRestriction(Index.Priority, true, null, 1, 128),
    IntRestriction(Index.RemainingNumber, true, 0, Int.MAX_VALUE)
) {

    private enum class Index(override val keyName: String) : RecordKey {
        SessionId("sessionId"),
        Priority("priority"),
        RemainingNumber("remainingNumber")
    }

    override fun getKind(): Int = 24014

    fun setPriority(priority: String): SessionQueueRecord = setString(Index.Priority.keyName, priority)

    fun setRemainingNumber(remainingNumber: Int): SessionQueueRecord =
        setInt(Index.RemainingNumber.keyName, remainingNumber)

    fun setSessionId(sessionId: String): SessionQueueRecord = setString(Index.SessionId.keyName, sessionId)
}
