/*
 * A DictionaryRecord with two field specs, a string field keyed "id" and an int field keyed
 * "number". Each setter writes its value through setObject under the enum's key name and returns
 * the record, so calls can be chained.
 */
package index

import metadata.DictionaryRecord
import metadata.FieldSpec
import metadata.FieldSpec.IndexKey

class IdNumberQuery :
    DictionaryRecord<IdNumberQuery>(
        arrayOf<FieldSpec.Field>(
            FieldSpec.StringField(IdNumberIndex.Id, true, null, 1, 128),
            FieldSpec.IntField(IdNumberIndex.Number, true, 0, Int.MAX_VALUE)
        )
    ) {
    fun setId(id: String): IdNumberQuery {
        // Stores the value under the key name "id" from IdNumberIndex.
        return setObject(IdNumberIndex.Id.getKeyName(), id)
    }

    fun setNumber(number: String): IdNumberQuery {
        return setObject(IdNumberIndex.Number.getKeyName(), number)
    }

    /**
     * Made public while delegating entirely to the superclass clone.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Supplies the key names used both in the field specs and in the setters, keeping the two in
     * sync.
     */
    private enum class IdNumberIndex(private val keyName: String) : IndexKey {
        Id("id"),
        Number("number");

        override fun getKeyName(): String {
            return this.keyName
        }
    }
}
