/*
 * Defines a settings record linking an app name to an available time, an on/off flag, a location
 * setting, a music-override flag and selected content. Each value is stored under a string key by
 * the inherited setObject. The enum supplies the key strings that both the column array and the
 * setters use. Only the name column is marked required.
 */
package app.schedule

import metadata.column.BooleanColumn
import metadata.column.ColumnName
import metadata.column.StringColumn

class AppContentSetting: IndexRecord<AppContentSetting>(arrayOf(
  StringColumn(Index.Name, isRequired = true, patternRegex = null, charMin = 1, charMax = 128),
  StringColumn(Index.AvailableTime, isRequired = false, patternRegex = null, charMin = 1, charMax = 128),
  StringColumn(Index.AppName, isRequired = false, patternRegex = null, charMin = 1, charMax = 128),
  BooleanColumn(Index.IsOn, isRequired = false),
  StringColumn(Index.LocationAvailableSetting, isRequired = false, patternRegex = null, charMin = 1, charMax = 128),
  BooleanColumn(Index.IsMusicOverrideAllowed, isRequired = false),
  StringColumn(Index.SelectedContent, isRequired = false, patternRegex = null, charMin = 1, charMax = 128)
)) {

  /**
   * Kind code for this record type; each record class here returns a different value.
   */
  override fun getKind(): Int = 24004

  /**
   * Each constant's keyName is the exact key that its column and its setter both use, so changing
   * a string changes the stored key for both.
   */
  private enum class Index(private val keyName: String): ColumnName {
    Name("name"),
    AvailableTime("availableTime"),
    AppName("appName"),
    IsOn("isOn"),
    LocationAvailableSetting("locationAvailableSetting"),
    IsMusicOverrideAllowed("isMusicOverrideAllowed"),
    SelectedContent("selectedContent");

    override fun keyName(): String = keyName
  }

  override fun setName(name: String): AppContentSetting {
    return setObject(Index.Name.keyName(), name)
  }

  /**
   * The optional columns take nullable parameters, so callers may pass null, while the required
   * name setter takes a non-null String.
   */
  fun setAvailableTime(availableTime: String?): AppContentSetting {
    return setObject(Index.AvailableTime.keyName(), availableTime)
  }

  fun setAppName(appName: String?): AppContentSetting {
    return setObject(Index.AppName.keyName(), appName)
  }

  fun setIsOn(isOn: Boolean?): AppContentSetting {
    return setObject(Index.IsOn.keyName(), isOn)
  }

  fun setLocationAvailableSetting(locationAvailableSetting: String?): AppContentSetting {
    return setObject(Index.LocationAvailableSetting.keyName(), locationAvailableSetting)
  }

  fun setIsMusicOverrideAllowed(isMusicOverrideAllowed: Boolean?): AppContentSetting {
    return setObject(Index.IsMusicOverrideAllowed.keyName(), isMusicOverrideAllowed)
  }

  fun setSelectedContent(setSelectedContent: String?): AppContentSetting {
    return setObject(Index.SelectedContent.keyName(), setSelectedContent)
  }

  /**
   * Makes the inherited clone public and returns whatever the superclass copy produces;
   * CloneNotSupportedException passes through.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
