/*
 * Marks which days of the week a schedule applies to, using seven required boolean columns plus a
 * required isOobe flag, under kind code 24002. Each setter writes one flag under its enum key and
 * returns the record, so a full schedule is built by chaining eight calls.
 */
package app.schedule

import metadata.column.BooleanColumn
import metadata.column.ColumnName

class WeekdaySchedule: IndexRecord<WeekdaySchedule>(arrayOf(
  BooleanColumn(Index.Monday, isRequired = true),
  BooleanColumn(Index.Tuesday, isRequired = true),
  BooleanColumn(Index.Wednesday, isRequired = true),
  BooleanColumn(Index.Thursday, isRequired = true),
  BooleanColumn(Index.Friday, isRequired = true),
  BooleanColumn(Index.Saturday, isRequired = true),
  BooleanColumn(Index.Sunday, isRequired = true),
  BooleanColumn(Index.IsOobe, isRequired = true),
)) {

  override fun getKind(): Int = 24002

  /**
   * Constants are declared in the same order as the column array, Monday first. The setters below
   * are alphabetical, and their order has no bearing on the columns.
   */
  private enum class Index(private val keyName: String): ColumnName {
    Monday("monday"),
    Tuesday("tuesday"),
    Wednesday("wednesday"),
    Thursday("thursday"),
    Friday("friday"),
    Saturday("saturday"),
    Sunday("sunday"),
    IsOobe("isOobe");

    override fun keyName(): String = keyName
  }

  /**
   * Takes a non-null Boolean because every column here is required. For example, a weekend-only
   * schedule sets saturday and sunday to true and the five weekdays to false.
   */
  fun setFriday(friday: Boolean): WeekdaySchedule {
    return setObject(Index.Friday.keyName(), friday)
  }

  fun setIsOobe(isOobe: Boolean): WeekdaySchedule {
    return setObject(Index.IsOobe.keyName(), isOobe)
  }

  fun setMonday(monday: Boolean): WeekdaySchedule {
    return setObject(Index.Monday.keyName(), monday)
  }

  fun setSaturday(saturday: Boolean): WeekdaySchedule {
    return setObject(Index.Saturday.keyName(), saturday)
  }

  fun setSunday(sunday: Boolean): WeekdaySchedule {
    return setObject(Index.Sunday.keyName(), sunday)
  }

  fun setThursday(thursday: Boolean): WeekdaySchedule {
    return setObject(Index.Thursday.keyName(), thursday)
  }

  fun setTuesday(tuesday: Boolean): WeekdaySchedule {
    return setObject(Index.Tuesday.keyName(), tuesday)
  }

  fun setWednesday(wednesday: Boolean): WeekdaySchedule {
    return setObject(Index.Wednesday.keyName(), wednesday)
  }

  /**
   * Makes the inherited clone public; the superclass result is returned unchanged.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
