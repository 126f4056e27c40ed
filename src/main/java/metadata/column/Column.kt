package metadata.column

import metadata.BooleanRestriction
import metadata.ListRestriction
import metadata.RecordSchema
import metadata.StringRestriction

/**
 * Column specs of the action records, keyed by a [ColumnName]; each one is a record restriction.
 */
typealias ColumnName = RecordSchema.IndexKey

interface Column

class StringColumn(name: ColumnName, isRequired: Boolean, patternRegex: String?, charMin: Int, charMax: Int) :
    StringRestriction(name.keyName(), isRequired, patternRegex, charMin, charMax), Column

class BooleanColumn(name: ColumnName, isRequired: Boolean) : BooleanRestriction(name.keyName(), isRequired), Column

class ListColumn(name: ColumnName, isRequired: Boolean, minSize: Int, maxSize: Int) :
    ListRestriction(name.keyName(), isRequired, minSize, maxSize), Column
