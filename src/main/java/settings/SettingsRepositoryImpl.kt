/*
 * Each getter reads StorageAccess under an app.settings key with a fixed default, and the matching
 * setter writes the same key, so a getter returns its default until its setter has run. Work days
 * and work time are rebuilt from several keys on each read. The class holds no state of its own.
 */
package settings

import app.settings.GeneralSettingKey
import app.settings.LaunchSettingKey
import app.settings.OfflineModeKey
import app.settings.OobeCompleteKey
import app.settings.StartADayKey
import app.settings.VoiceDetectionKey
import app.settings.WeekdaySettingKey
import app.settings.WorkDayData
import app.settings.WorkTimeData
import app.settings.WorkTimeKey
import app.storage.StorageAccess

/**
 * [SettingsRepository] over [StorageAccess], under the key names of app.settings.
 * Work days default to Monday to Friday and work time to 9:00-18:00; the start-a-day parts are on
 * until the user turns them off.
 */
class SettingsRepositoryImpl : SettingsRepository {
    /**
     * Offline mode is off until it is set.
     */
    override fun isOfflineMode(): Boolean =
        StorageAccess.getBoolean(OfflineModeKey.OfflineMode.keyName, false)

    override fun setOfflineMode(enabled: Boolean) =
        StorageAccess.putBoolean(OfflineModeKey.OfflineMode.keyName, enabled)

    /**
     * Reads the same key and default as OobeStateChecker, so the two report the same state.
     */
    override fun isOobeCompleted(): Boolean =
        StorageAccess.getBoolean(OobeCompleteKey.OobeComplete.keyName, false)

    override fun setOobeComplete(completed: Boolean) =
        StorageAccess.putBoolean(OobeCompleteKey.OobeComplete.keyName, completed)

    /**
     * Each read makes seven storage reads. With nothing stored, Monday to Friday are true and
     * Saturday and Sunday are false.
     */
    override val workDays: WorkDayData
        get() = WorkDayData(
            monday = isWorkDay(WeekdaySettingKey.Monday),
            tuesday = isWorkDay(WeekdaySettingKey.Tuesday),
            wednesday = isWorkDay(WeekdaySettingKey.Wednesday),
            thursday = isWorkDay(WeekdaySettingKey.Thursday),
            friday = isWorkDay(WeekdaySettingKey.Friday),
            saturday = isWorkDay(WeekdaySettingKey.Saturday),
            sunday = isWorkDay(WeekdaySettingKey.Sunday),
        )

    /**
     * Defaults to true for every day except Saturday and Sunday; a stored value always takes
     * precedence over the default.
     */
    override fun isWorkDay(key: WeekdaySettingKey): Boolean =
        StorageAccess.getBoolean(
            key.keyName,
            key != WeekdaySettingKey.Saturday && key != WeekdaySettingKey.Sunday,
        )

    override fun setWorkday(key: WeekdaySettingKey, enabled: Boolean) =
        StorageAccess.putBoolean(key.keyName, enabled)

    /**
     * Each part falls back on its own. A stored start hour of 8 with nothing else stored gives
     * 8:00 to 18:00.
     */
    override val workTime: WorkTimeData
        get() = WorkTimeData(
            startTimeHour = StorageAccess.getInt(WorkTimeKey.StartTimeHour.keyName, 9),
            startTimeMinute = StorageAccess.getInt(WorkTimeKey.StartTimeMinute.keyName, 0),
            endTimeHour = StorageAccess.getInt(WorkTimeKey.EndTimeHour.keyName, 18),
            endTimeMinute = StorageAccess.getInt(WorkTimeKey.EndTimeMinute.keyName, 0),
        )

    /**
     * The four parts are written as given, with no range check on hours or minutes.
     */
    override fun setWorkTime(data: WorkTimeData) {
        StorageAccess.putInt(WorkTimeKey.StartTimeHour.keyName, data.startTimeHour)
        StorageAccess.putInt(WorkTimeKey.StartTimeMinute.keyName, data.startTimeMinute)
        StorageAccess.putInt(WorkTimeKey.EndTimeHour.keyName, data.endTimeHour)
        StorageAccess.putInt(WorkTimeKey.EndTimeMinute.keyName, data.endTimeMinute)
    }

    /**
     * The start-a-day date-time part is on until the user turns it off.
     */
    override fun isStartADayDateTimeEnabled(): Boolean =
        StorageAccess.getBoolean(StartADayKey.Datetime.keyName, true)

    override fun setStartADayDateTimeEnabled(enabled: Boolean) =
        StorageAccess.putBoolean(StartADayKey.Datetime.keyName, enabled)

    /**
     * This key also backs isLocationEnabled, isCurrentLocationEnabled and isEndTimeEnabled through
     * the interface defaults.
     */
    override fun isStartADayWeatherEnabled(): Boolean =
        StorageAccess.getBoolean(StartADayKey.Weather.keyName, true)

    override fun setStartADayWeatherEnabled(enabled: Boolean) =
        StorageAccess.putBoolean(StartADayKey.Weather.keyName, enabled)

    /**
     * Uses the WeatherReading key, which is separate from the start-a-day Weather key.
     */
    override fun isWeatherReadingEnabled(): Boolean =
        StorageAccess.getBoolean(StartADayKey.WeatherReading.keyName, true)

    override fun setWeatherReadingEnabled(enabled: Boolean) =
        StorageAccess.putBoolean(StartADayKey.WeatherReading.keyName, enabled)

    /**
     * Defaults to true, like the other start-a-day parts.
     */
    override fun isTemperatureReadingEnabled(): Boolean =
        StorageAccess.getBoolean(StartADayKey.TemperatureReading.keyName, true)

    override fun setTemperatureReadingEnabled(enabled: Boolean) =
        StorageAccess.putBoolean(StartADayKey.TemperatureReading.keyName, enabled)

    // No setting holds a manual location or an always-shown weather.
    override fun isManualLocationEnabled(): Boolean = false

    override fun isWeatherAlwaysShown(): Boolean = false

    /**
     * Voice detection is off until it is set; isSpeechStatusEnabled and loadVoiceDetectionEnabled
     * read this same value.
     */
    override fun isSpeechDetectionEnabled(): Boolean =
        StorageAccess.getBoolean(VoiceDetectionKey.VoiceDetection.keyName, false)

    override fun saveVoiceDetectionEnabled(enabled: Boolean) =
        StorageAccess.putBoolean(VoiceDetectionKey.VoiceDetection.keyName, enabled)

    /**
     * False until setFirstWearIgnored stores a value.
     */
    override fun hasIgnoredFirstWear(): Boolean =
        StorageAccess.getBoolean(GeneralSettingKey.FirstWearIgnored.keyName, false)

    override fun setFirstWearIgnored(ignored: Boolean) =
        StorageAccess.putBoolean(GeneralSettingKey.FirstWearIgnored.keyName, ignored)

    /**
     * Returns 0 until setLastLaunchedVersion has run.
     */
    override fun getLastLaunchedVersion(): Int =
        StorageAccess.getInt(LaunchSettingKey.LastLaunchedAppVersion.keyName, 0)

    override fun setLastLaunchedVersion(version: Int) =
        StorageAccess.putInt(LaunchSettingKey.LastLaunchedAppVersion.keyName, version)
}
