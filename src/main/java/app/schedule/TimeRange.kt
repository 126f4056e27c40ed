/*
 * Holds a time range as required start and end strings plus a required isOobe flag. Each value is
 * written under its enum key by a chained setter. No pattern is declared for start or end, so
 * their column definitions limit only length, from 1 to 128 characters.
 */
package app.schedule

import metadata.column.BooleanColumn
import metadata.column.ColumnName
import metadata.column.StringColumn

class TimeRange: IndexRecord<TimeRange>(arrayOf(
  StringColumn(Index.Start, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  StringColumn(Index.End, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  BooleanColumn(Index.IsOobe, isRequired = true),
)) {

  override fun getKind(): Int = 24001

  private enum class Index(private val keyName: String): ColumnName {
    Start("start"),
    End("end"),
    IsOobe("isOobe");

    override fun keyName(): String = keyName
  }

  fun setEnd(end: String): TimeRange {
    return setObject(Index.End.keyName(), end)
  }

  fun setIsOobe(isOobe: Boolean): TimeRange {
    return setObject(Index.IsOobe.keyName(), isOobe)
  }

  fun setStart(start: String): TimeRange {
    return setObject(Index.Start.keyName(), start)
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
