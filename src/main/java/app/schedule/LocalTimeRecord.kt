/*
 * Stamps the current local date and time, as text, into a single required column as soon as the
 * record is constructed.
 */
package app.schedule

import metadata.PreviewRecord
import metadata.column.ColumnName
import metadata.column.StringColumn
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalTimeRecord(): PreviewRecord() {

  private enum class LocalTimeKey(private val keyName: String): ColumnName {
    LocalTime("localTime");

    override fun keyName(): String = keyName
  }

  companion object {}

  /**
   * LocalDateTime.now() uses the system default time zone, and HH gives a 24-hour clock. The
   * pattern always yields 4+1+2+1+2+1+2+1+2+1+2 = 19 characters, which matches the column's fixed
   * length of 19.
   */
  private fun formatNow(): String {
    return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
  }

  private fun setLocalTimeNow(): PreviewRecord {
    return setObject(LocalTimeKey.LocalTime.keyName(), formatNow())
  }

  init {
    // Exactly "yyyy-MM-dd HH:mm:ss"
    setColumns(arrayOf(
      StringColumn(LocalTimeKey.LocalTime, isRequired = true, charMin = 19, charMax = 19,
        patternRegex = "^[0-9]{4}-[0-9]{2}-[0-9]{2}\\s[0-9]{2}:[0-9]{2}:[0-9]{2}$")
    ))

    // Runs after setColumns, so the stamp is written once the localTime column has been declared;
    // each construction records its own time.
    setLocalTimeNow()
  }

  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
