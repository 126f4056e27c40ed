/*
 * A DictionaryRecord with two string field specs keyed "key" and "value", built the same way as
 * KeyValueQuery but as its own type. Each setter stores its argument under the enum key name
 * through setObject and returns this record for chaining.
 */
package index

import metadata.DictionaryRecord
import metadata.FieldSpec
import metadata.FieldSpec.IndexKey

class KeyValueTableQuery :
    DictionaryRecord<KeyValueTableQuery>(arrayOf(FieldSpec.StringField(KeyValueTableIndex.Key, true, null, 1, 128), FieldSpec.StringField(KeyValueTableIndex.Value, true, null, 1, 128))) {
    fun setKey(key: String): KeyValueTableQuery {
        // Uses the key name "key" from KeyValueTableIndex, matching the first field spec.
        return setObject(KeyValueTableIndex.Key.getKeyName(), key)
    }

    fun setValue(value: String): KeyValueTableQuery {
        return setObject(KeyValueTableIndex.Value.getKeyName(), value)
    }

    /**
     * Exposed as public while delegating entirely to the superclass clone.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Supplies the key names shared by the field specs and setters.
     */
    private enum class KeyValueTableIndex(private val keyName: String) : IndexKey {
        Key("key"),
        Value("value");

        override fun getKeyName(): String {
            return this.keyName
        }
    }
}
