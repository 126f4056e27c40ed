/*
 * Defines a time-limit record for an app: a name, an available time, an app name, a cancel flag,
 * an optional failure reason, a success flag and a music-override flag. Each value is written
 * under its enum key by the inherited setObject. Unlike the content setting record, every column
 * except the failure reason is marked required. The matching setters take non-null types and
 * return the record for chaining.
 */
package app.schedule

import metadata.column.BooleanColumn
import metadata.column.ColumnName
import metadata.column.StringColumn

class AppTimeLimit: IndexRecord<AppTimeLimit>(arrayOf(
  StringColumn(Index.Name, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  StringColumn(Index.AvailableTime, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  StringColumn(Index.AppName, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  BooleanColumn(Index.IsCancel, isRequired = true),
  StringColumn(Index.FailedReason, isRequired = false, patternRegex = null, charMin = 1, charMax = 128),
  BooleanColumn(Index.WasExecutedSuccessfully, isRequired = true),
  BooleanColumn(Index.IsMusicOverrideAllowed, isRequired = true)
)) {

  /**
   * Kind code 24008, distinct from the codes that the other record classes here return.
   */
  override fun getKind(): Int = 24008

  private enum class Index(private val keyName: String): ColumnName {
    Name("name"),
    AvailableTime("availableTime"),
    AppName("appName"),
    IsCancel("isCancel"),
    FailedReason("failedReason"),
    WasExecutedSuccessfully("wasExecutedSuccessfully"),
    IsMusicOverrideAllowed("isMusicOverrideAllowed");

    override fun keyName(): String = keyName
  }

  override fun setName(name: String): AppTimeLimit {
    return setObject(Index.Name.keyName(), name)
  }

  fun setAvailableTime(availableTime: String): AppTimeLimit {
    return setObject(Index.AvailableTime.keyName(), availableTime)
  }

  fun setAppName(appName: String): AppTimeLimit {
    return setObject(Index.AppName.keyName(), appName)
  }

  fun setIsCancel(isCancel: Boolean): AppTimeLimit {
    return setObject(Index.IsCancel.keyName(), isCancel)
  }

  /**
   * The failure reason is the only optional column, so this is the only setter here that accepts
   * null.
   */
  fun setFailedReason(failedReason: String?): AppTimeLimit {
    return setObject(Index.FailedReason.keyName(), failedReason)
  }

  fun setWasExecutedSuccessfully(wasExecutedSuccessfully: Boolean): AppTimeLimit {
    return setObject(Index.WasExecutedSuccessfully.keyName(), wasExecutedSuccessfully)
  }

  fun setIsMusicOverrideAllowed(isMusicOverrideAllowed: Boolean): AppTimeLimit {
    return setObject(Index.IsMusicOverrideAllowed.keyName(), isMusicOverrideAllowed)
  }

  /**
   * Makes the inherited clone public; the superclass result is returned as is.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
