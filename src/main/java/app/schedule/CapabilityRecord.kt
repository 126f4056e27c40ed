/*
 * Defines a record carrying a list of KeyValueQuery capabilities, limited by 0 and 20, plus the
 * inherited localTime, under kind code 24019.
 */
package app.schedule

import index.KeyValueQuery
import metadata.ListRestriction
import metadata.RecordKey

class CapabilityRecord: IndexRecord<CapabilityRecord>(
    ListRestriction(Index.Capabilities, true, 0, 20)
) {
    private enum class Index(override val keyName: String) : RecordKey {
        Capabilities("capabilities")
    }

    override fun getKind(): Int = 24019

    /**
     * The list is passed to setList unchanged.
     */
    fun setCapabilities(capabilities: List<KeyValueQuery>): CapabilityRecord =
        setList(Index.Capabilities.keyName, capabilities)
}
