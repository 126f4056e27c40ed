/*
 * Defines a record linking an id to a priority, both strings limited by 1 and 128, plus the
 * inherited localTime, under kind code 24007.
 */
package app.schedule

import metadata.RecordKey
import metadata.StringRestriction

class PriorityRecord : IndexRecord<PriorityRecord>(
    StringRestriction(Index.Id, true, null, 1, 128),
    StringRestriction(Index.Priority, true, null, 1, 128)
) {
    override fun getKind(): Int = 24007

    private enum class Index(override val keyName: String) : RecordKey {
        Id("id"),
        Priority("priority")
    }

    /**
     * The id and priority setters each return PriorityRecord for chaining.
     */
    fun setId(id: String): PriorityRecord = setString(Index.Id.keyName, id)

    fun setPriority(priority: String): PriorityRecord = setString(Index.Priority.keyName, priority)
}
