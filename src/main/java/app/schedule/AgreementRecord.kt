/*
 * Defines a record with one isAgree flag on top of the inherited localTime stamp, filed under kind
 * code 24000.
 */
package app.schedule

import metadata.BooleanRestriction
import metadata.RecordKey

class AgreementRecord: IndexRecord<AgreementRecord>(
    BooleanRestriction(Index.IsAgree, true)
) {
    private enum class Index(override val keyName: String) : RecordKey {
        IsAgree("isAgree")
    }

    override fun getKind(): Int = 24000

    /**
     * The return type is AgreementRecord, so further setters can be chained.
     */
    fun setIsAgree(isAgree: Boolean): AgreementRecord = setBoolean(Index.IsAgree.keyName, isAgree)

}
