/*
 * Adapts schema fields to IndexKey keys. Each Field subclass takes its key name from the IndexKey
 * and hands checkValue to an inner schema field built with the same arguments.
 */
package metadata

import schema.IdField

/**
 * Field specs of the dictionary records, keyed by an [IndexKey].
 */
class FieldSpec private constructor() {
    interface IndexKey {
        fun getKeyName(): String
    }

    abstract class Field(keyName: String, isRequired: Boolean) : schema.FieldSpec(keyName, isRequired)

    class StringField(key: IndexKey, isRequired: Boolean, patternRegex: String?, charMin: Int, charMax: Int) :
        Field(key.getKeyName(), isRequired) {
        /**
         * The outer FieldSpec.check already deals with null, so only the inner field's type,
         * length and pattern tests apply here.
         */
        private val spec = schema.StringField(key.getKeyName(), isRequired, patternRegex, charMin, charMax)

        override fun checkValue(value: Any): String? = spec.check(value)
    }

    class IntField(key: IndexKey, isRequired: Boolean, min: Int, max: Int) : Field(key.getKeyName(), isRequired) {
        /**
         * IdField also accepts the value as decimal text.
         */
        private val spec = IdField(key.getKeyName(), isRequired, min, max)

        override fun checkValue(value: Any): String? = spec.check(value)
    }
}
