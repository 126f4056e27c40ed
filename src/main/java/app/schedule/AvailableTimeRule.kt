/*
 * Wraps one optional available-time string of 1 to 128 characters in an IndexRecord of kind 24018,
 * with a single chained setter.
 */
package app.schedule

import metadata.column.ColumnName
import metadata.column.StringColumn

class AvailableTimeRule: IndexRecord<AvailableTimeRule>(arrayOf(
  StringColumn(Index.AvailableTime, isRequired = false, patternRegex = null, charMin = 1, charMax = 128)
)) {

  override fun getKind(): Int = 24018

  private enum class Index(private val keyName: String) : ColumnName {
    AvailableTime("availableTime");

    override fun keyName(): String = keyName
  }

  fun setAvailableTime(availableTime: String?): AvailableTimeRule {
    return setObject(Index.AvailableTime.keyName(), availableTime)
  }

  /**
   * Makes the inherited clone public; CloneNotSupportedException from the superclass passes
   * through unchanged.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

}
