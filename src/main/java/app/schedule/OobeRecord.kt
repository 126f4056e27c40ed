/*
 * Defines a record holding two flags, isOn and isOobe, plus the inherited localTime stamp, under
 * kind code 24003.
 */
package app.schedule

import metadata.BooleanRestriction
import metadata.RecordKey

class OobeRecord : IndexRecord<OobeRecord>(
    BooleanRestriction(Index.IsOn, true),
    BooleanRestriction(Index.IsOobe, true)
){
    private enum class Index(override val keyName: String) : RecordKey {
        IsOn("isOn"), IsOobe("isOobe")
    }

    override fun getKind(): Int = 24003

    /**
     * The setters return OobeRecord, so both flags can be set in one chain.
     */
    fun setIsOn(isOn: Boolean): OobeRecord = setBoolean(Index.IsOn.keyName, isOn)

    fun setIsOobe(isOobe: Boolean): OobeRecord = setBoolean(Index.IsOobe.keyName, isOobe)
}
