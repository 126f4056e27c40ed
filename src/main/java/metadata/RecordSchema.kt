package metadata

/**
 * Field specs of the service-info records, keyed by an [IndexKey].
 */
class RecordSchema private constructor() {
    interface IndexKey {
        fun keyName(): String
    }

    class Field(key: IndexKey, isRequired: Boolean, patternRegex: String?, charMin: Int, charMax: Int) :
        StringRestriction(key.keyName(), isRequired, patternRegex, charMin, charMax)
}
