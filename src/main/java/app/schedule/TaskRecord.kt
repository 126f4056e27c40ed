/*
 * Defines a task record with eight fields plus the inherited localTime, under kind code 24009. The
 * fields are id, priority, order, wordCount, sessionId, batchId, isCancel and timeToFinish.
 * Strings are limited by 1 and 128, and the three Long fields by 0 and Long.MAX_VALUE. Each setter
 * returns TaskRecord.
 */
package app.schedule

import metadata.BooleanRestriction
import metadata.LongRestriction
import metadata.RecordKey
import metadata.StringRestriction

/**
 * Fields appear here in the same order as the Index enum. The setters below are alphabetical, so
 * match them by key name, not position.
 */
class TaskRecord : IndexRecord<TaskRecord>(
    StringRestriction(Index.Id, true, null, 1, 128),
    StringRestriction(Index.Priority, true, null, 1, 128),
    LongRestriction(Index.Order, true, 0, Long.MAX_VALUE),
    LongRestriction(Index.WordCount, true, 0, Long.MAX_VALUE),
    StringRestriction(Index.SessionId, true, null, 1, 128),
    StringRestriction(Index.BatchId, true, null, 1, 128),
    BooleanRestriction(Index.IsCancel, true),
    LongRestriction(Index.TimeToFinish, true, 0, Long.MAX_VALUE)
) {

    private enum class Index(override val keyName: String) : RecordKey {
        Id("id"),
        Priority("priority"),
        Order("order"),
        WordCount("wordCount"),
        SessionId("sessionId"),
        BatchId("batchId"),
        IsCancel("isCancel"),
        TimeToFinish("timeToFinish")
    }

    override fun getKind(): Int = 24009

    fun setBatchId(batchId: String): TaskRecord = setString(Index.BatchId.keyName, batchId)

    fun setId(id: String): TaskRecord = setString(Index.Id.keyName, id)

    fun setIsCancel(isCancel: Boolean): TaskRecord = setBoolean(Index.IsCancel.keyName, isCancel)

    /**
     * order, wordCount and timeToFinish go through setLong. An Int argument must be widened to
     * Long by the caller.
     */
    fun setOrder(order: Long): TaskRecord = setLong(Index.Order.keyName, order)

    fun setPriority(priority: String): TaskRecord = setString(Index.Priority.keyName, priority)

    fun setSessionId(sessionId: String): TaskRecord = setString(Index.SessionId.keyName, sessionId)

    fun setTimeToFinish(timeToFinish: Long): TaskRecord = setLong(Index.TimeToFinish.keyName, timeToFinish)

    fun setWordCount(wordCount: Long): TaskRecord = setLong(Index.WordCount.keyName, wordCount)
}
