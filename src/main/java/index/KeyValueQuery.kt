/*
 * A DictionaryRecord with two string field specs keyed "key" and "value". Each setter stores its
 * argument under the matching enum key name through setObject and returns the record for chaining.
 */
package index

import metadata.DictionaryRecord
import metadata.FieldSpec
import metadata.FieldSpec.IndexKey

class KeyValueQuery :
    DictionaryRecord<KeyValueQuery>(
        arrayOf(
            FieldSpec.StringField(KeyValueIndex.Key, true, null, 1, 128),
            FieldSpec.StringField(KeyValueIndex.Value, true, null, 1, 128)
        )
    ) {
    fun setKey(key: String): KeyValueQuery {
        // Uses the key name "key" from KeyValueIndex, the same one given to the first field spec.
        return setObject(KeyValueIndex.Key.getKeyName(), key)
    }

    fun setValue(value: String): KeyValueQuery {
        return setObject(KeyValueIndex.Value.getKeyName(), value)
    }

    /**
     * Exposed as public while delegating entirely to the superclass clone.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Maps each field to the key name string shared by the field specs and the setters.
     */
    private enum class KeyValueIndex(private val keyName: String) : IndexKey {
        Key("key"),
        Value("value");

        override fun getKeyName(): String {
            return this.keyName
        }
    }
}
