/*
 * Each setting has a base getter and setter. The default methods add further read names that call
 * those getters, so an implementation writes only the base ones, plus isManualLocationEnabled and
 * isWeatherAlwaysShown.
 */
package settings

import app.settings.WeekdaySettingKey
import app.settings.WorkDayData
import app.settings.WorkTimeData

/**
 * The user's settings kept in the app's storage. Some settings are read under more than one name.
 */
interface SettingsRepository {
    fun isOfflineMode(): Boolean
    fun setOfflineMode(enabled: Boolean)

    fun isOobeCompleted(): Boolean
    fun setOobeComplete(completed: Boolean)

    val workDays: WorkDayData
    fun isWorkDay(key: WeekdaySettingKey): Boolean
    /**
     * Same value as isWorkDay for the same key.
     */
    fun isEnabled(key: WeekdaySettingKey): Boolean = isWorkDay(key)
    fun setWorkday(key: WeekdaySettingKey, enabled: Boolean)

    val workTime: WorkTimeData
    /**
     * Returns the same value as workTime.
     */
    fun workTimeSettings(): WorkTimeData = workTime
    fun setWorkTime(data: WorkTimeData)

    fun isStartADayDateTimeEnabled(): Boolean
    fun setStartADayDateTimeEnabled(enabled: Boolean)
    fun isStartADayWeatherEnabled(): Boolean
    fun setStartADayWeatherEnabled(enabled: Boolean)
    fun isWeatherReadingEnabled(): Boolean
    fun setWeatherReadingEnabled(enabled: Boolean)
    fun isTemperatureReadingEnabled(): Boolean
    fun setTemperatureReadingEnabled(enabled: Boolean)

    // The start-a-day parts under the names that the speech side reads them by.
    fun isDatetimeEnabled(): Boolean = isStartADayDateTimeEnabled()
    /**
     * isLocationEnabled, isCurrentLocationEnabled and isEndTimeEnabled all read the start-a-day
     * weather setting, so turning it off turns all three off.
     */
    fun isLocationEnabled(): Boolean = isStartADayWeatherEnabled()
    /**
     * Reads the weather-reading setting, which is separate from the start-a-day weather setting.
     */
    fun isWeatherEnabled(): Boolean = isWeatherReadingEnabled()
    fun isTemperatureEnabled(): Boolean = isTemperatureReadingEnabled()
    fun isCurrentLocationEnabled(): Boolean = isStartADayWeatherEnabled()
    /**
     * Has no default, so every implementation must supply it.
     */
    fun isManualLocationEnabled(): Boolean
    fun isWeatherAlwaysShown(): Boolean
    /**
     * Reads the start-a-day date-time setting.
     */
    fun isStartTimeEnabled(): Boolean = isStartADayDateTimeEnabled()
    fun isEndTimeEnabled(): Boolean = isStartADayWeatherEnabled()

    fun isSpeechDetectionEnabled(): Boolean
    /**
     * Speech status and voice detection read one flag; saveVoiceDetectionEnabled is its only
     * setter.
     */
    fun isSpeechStatusEnabled(): Boolean = isSpeechDetectionEnabled()
    fun loadVoiceDetectionEnabled(): Boolean = isSpeechDetectionEnabled()
    fun saveVoiceDetectionEnabled(enabled: Boolean)

    fun hasIgnoredFirstWear(): Boolean
    fun setFirstWearIgnored(ignored: Boolean)

    /**
     * The app version stored at the last launch.
     */
    fun getLastLaunchedVersion(): Int
    fun setLastLaunchedVersion(version: Int)
}
