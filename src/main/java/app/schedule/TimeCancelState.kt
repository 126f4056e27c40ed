/*
 * Records the outcome of cancelling an available-time entry: a required time string, a required
 * cancel flag and an optional failure reason. Chained setters write each value under its enum key.
 * Kind 24017 separates this record from the others here.
 */
package app.schedule

import metadata.column.BooleanColumn
import metadata.column.ColumnName
import metadata.column.StringColumn

class TimeCancelState: IndexRecord<TimeCancelState>(arrayOf(
  StringColumn(Index.AvailableTime, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  BooleanColumn(Index.IsCancel, isRequired = true),
  StringColumn(Index.FailedReason, isRequired = false, patternRegex = null, charMin = 1, charMax = 128)
)) {

  override fun getKind(): Int = 24017

  private enum class Index(private val keyName: String) : ColumnName {
    AvailableTime("availableTime"),
    IsCancel("isCancel"),
    FailedReason("failedReason");

    override fun keyName(): String = keyName
  }

  fun setAvailableTime(availableTime: String): TimeCancelState {
    return setObject(Index.AvailableTime.keyName(), availableTime)
  }

  fun setIsCancel(isCancel: Boolean): TimeCancelState {
    return setObject(Index.IsCancel.keyName(), isCancel)
  }

  /**
   * Only failedReason is optional, so this is the one setter that takes null.
   */
  fun setFailedReason(failedReason: String?): TimeCancelState {
    return setObject(Index.FailedReason.keyName(), failedReason)
  }

  /**
   * Makes the inherited clone public and returns the superclass copy.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }

}
