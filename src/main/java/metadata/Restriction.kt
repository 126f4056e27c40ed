/*
 * Each restriction subclasses a schema field and adds a constructor that takes a RecordKey, whose
 * keyName becomes the field key. Since Restriction is another name for schema.FieldSpec, calling
 * check on any restriction gives null or a reason the value fails.
 */
package metadata

import schema.BooleanField
import schema.IdField
import schema.ListField
import schema.LongField
import schema.StringField

/**
 * The field specs of the action records; each restriction is a schema field keyed by a [RecordKey].
 */
typealias Restriction = schema.FieldSpec

/**
 * The class is open and keeps a string-key constructor so that StringColumn and RecordSchema.Field
 * can extend it.
 */
open class StringRestriction(keyName: String, isRequired: Boolean, patternRegex: String?, charMin: Int, charMax: Int) :
    StringField(keyName, isRequired, patternRegex, charMin, charMax) {
    constructor(key: RecordKey, isRequired: Boolean, patternRegex: String?, charMin: Int, charMax: Int) :
        this(key.keyName, isRequired, patternRegex, charMin, charMax)
}

/**
 * Accepts Long or Integer values within min..max, both ends inclusive.
 */
class LongRestriction(key: RecordKey, isRequired: Boolean, min: Long, max: Long) :
    LongField(key.keyName, isRequired, min, max)

/**
 * An IdField, so decimal text within range passes as well.
 */
class IntRestriction(key: RecordKey, isRequired: Boolean, min: Int, max: Int) :
    IdField(key.keyName, isRequired, min, max)

open class BooleanRestriction(keyName: String, isRequired: Boolean) : BooleanField(keyName, isRequired) {
    constructor(key: RecordKey, isRequired: Boolean) : this(key.keyName, isRequired)
}

/**
 * The size limits are inclusive, and the list entries themselves are not checked.
 */
open class ListRestriction(keyName: String, isRequired: Boolean, minSize: Int, maxSize: Int) :
    ListField(keyName, isRequired, minSize, maxSize) {
    constructor(key: RecordKey, isRequired: Boolean, minSize: Int, maxSize: Int) :
        this(key.keyName, isRequired, minSize, maxSize)
}
