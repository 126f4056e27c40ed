/*
 * Exposes per-user settings to JavaScript through the React Native bridge: country, offline mode,
 * workday flags, work hours, setup completion and a combined "working now" check. Each bridge
 * method reads or writes through one shared SettingsRepository, or through CountrySelector for the
 * country, and answers on the Promise it is given. Reads turn WorkDayData and WorkTimeData into
 * WritableMaps with string keys. Writes take the same day keys back through the private Weekday
 * enum, which pairs each JavaScript label with its repository key.
 */
package jp.co.draratro.hes.knock.nativemodule.userconfig

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

import app.log.Logger

import datetime2.DateTimeUtils

import app.settings.WeekdaySettingKey
import app.settings.WorkDayData
import app.settings.WorkTimeData

import country.CountrySelector
import settings.SettingsRepository
import app.config.builder.FeatureFlagsFactory

class UserConfigurationModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Lazy, so the repository is built on the first bridge call rather than when the module is
     * constructed; every method shares this one instance.
     */
    private val settingsRepo: SettingsRepository by lazy { FeatureFlagsFactory().createSettingsRepository() }

    override fun getName(): String {
        // JavaScript finds this module under this exact string in NativeModules, so renaming it
        // breaks callers there.
        return "UserConfigurationModule"
    }

    @ReactMethod
    fun getCountry(promise: Promise) {
        Logger.d("getCountry")
        // Country is read from CountrySelector, not from settingsRepo, and is resolved as it
        // stands.
        promise.resolve(CountrySelector.currentCountry)
    }

    @ReactMethod
    fun setCountry(countryCode: String, promise: Promise) {
        Logger.d("set countryCode $countryCode")
        // The code is handed to CountrySelector as given; this method does no checking before it
        // resolves true.
        CountrySelector.setCountry(countryCode)
        promise.resolve(true)
    }

    @ReactMethod
    fun getOfflineMode(promise: Promise) {
        try {
            // Any Throwable from the repository becomes a rejection with code
            // ERROR_GET_OFFLINE_MODE and the exception's message, which may be null.
            val offlineMode = settingsRepo.isOfflineMode()
            Logger.d("[getOfflineMode] $offlineMode")
            promise.resolve(offlineMode)
        } catch (e: Throwable) {
            promise.reject("ERROR_GET_OFFLINE_MODE", e.message)
        }
    }

    @ReactMethod
    fun setOfflineMode(enabled: Boolean, promise: Promise) {
        Logger.d("[setOfflineMode] $enabled")
        try {
            settingsRepo.setOfflineMode(enabled)
        } catch (e: Throwable) {
            promise.reject("ERROR_SET_OFFLINE_MODE", e.message)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun getWorkdayInfo(promise: Promise) {
        try {
            val data = settingsRepo.workDays
            Logger.d("[getWorkdayInfo] $data")
            // JavaScript receives one boolean per day label, e.g. {"Monday": true, ..., "Sunday":
            // false}.
            promise.resolve(data.toWritableMap())
        } catch (e: Throwable) {
            promise.reject("ERROR_GET_WORKDAY", e.message)
        }
    }

    @ReactMethod
    fun setWorkdayInfo(workdayData: ReadableMap, promise: Promise) {
        // Snapshot taken before any write, so it can be compared with the stored days once the
        // loop ends.
        val prev = settingsRepo.workDays
        try {
            // Only days present in the map are written; the others keep their stored value, so
            // {"Saturday": true} changes Saturday alone. Keys must match the labels exactly, so
            // "monday" is ignored. If getBoolean throws on a non-boolean value, days written
            // earlier in the loop stay written.
            Weekday.values().forEach { weekday ->
                if (workdayData.hasKey(weekday.label)) {
                    settingsRepo.setWorkday(weekday.dayKey, workdayData.getBoolean(weekday.label))
                }
            }
        } catch (e: Throwable) {
            promise.reject("ERROR_SET_WORKDAY", e.message)
        }
        // workDays is read again after the writes so that the comparison sees what was actually
        // stored.
        logWorkdayChange(prev, settingsRepo.workDays)
        promise.resolve(true)
    }

    // The per-day differences are only formatted here; nothing is written out.
    private fun logWorkdayChange(prev: WorkDayData, curr: WorkDayData) {
        if (prev != curr) {
            if (prev.isMonday != curr.isMonday) {
                "Monday = ${prev.isMonday}, "
                "Monday = ${curr.isMonday}, "
            }
            if (prev.isTuesday != curr.isTuesday) {
                "Tuesday = ${prev.isTuesday}, "
                "Tuesday = ${curr.isTuesday}, "
            }
            if (prev.isWednesday != curr.isWednesday) {
                "Wednesday = ${prev.isWednesday}, "
                "Wednesday = ${curr.isWednesday}, "
            }
            if (prev.isThursday != curr.isThursday) {
                "Thursday = ${prev.isThursday}, "
                "Thursday = ${curr.isThursday}, "
            }
            if (prev.isFriday != curr.isFriday) {
                "Friday = ${prev.isFriday}, "
                "Friday = ${curr.isFriday}, "
            }
            if (prev.isSaturday != curr.isSaturday) {
                "Saturday = ${prev.isSaturday}, "
                "Saturday = ${curr.isSaturday}, "
            }
            if (prev.isSunday != curr.isSunday) {
                "Sunday = ${prev.isSunday}, "
                "Sunday = ${curr.isSunday}, "
            }
        }
    }

    @ReactMethod
    fun getWorkTimeInfo(promise: Promise) {
        try {
            val info = settingsRepo.workTime
            Logger.d("[getWorkTimeInfo] $info")
            // The map keys match the parameter names of setWorkTimeInfo, so JavaScript can pass
            // the fields straight back.
            promise.resolve(info.toWritableMap())
        } catch (e: Throwable) {
            promise.reject("ERROR_GET_WORKTIME", e.message)
        }
    }

    @ReactMethod
    fun setWorkTimeInfo(
        startTimeHour: Int,
        startTimeMinute: Int,
        endTimeHour: Int,
        endTimeMinute: Int,
        promise: Promise
    ) {
        Logger.d("[setWorkTimeInfo] $startTimeHour:$startTimeMinute ~ $endTimeHour:$endTimeMinute")
        // The four values go into WorkTimeData with no range check here; 9, 0, 18, 0 stands for
        // 9:00 to 18:00.
        val data = WorkTimeData(
            startTimeHour = startTimeHour,
            startTimeMinute = startTimeMinute,
            endTimeHour = endTimeHour,
            endTimeMinute = endTimeMinute
        )
        try {
            settingsRepo.setWorkTime(data)
        } catch (e: Throwable) {
            promise.reject("ERROR_SET_WORKTIME", e.message)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun isOobeCompleted(promise: Promise) {
        try {
            // Setup completion is a boolean from the repository, resolved as it is.
            val isOobeCompleted = settingsRepo.isOobeCompleted()
            Logger.d("[isOobeCompleted] $isOobeCompleted")
            promise.resolve(isOobeCompleted)
        } catch (e: Throwable) {
            promise.reject("ERROR_IS_OOBE_COMPLETED", e.message)
        }
    }

    @ReactMethod
    fun setOobeComplete(isCompleted: Boolean, promise: Promise) {
        Logger.d("[setOobeComplete] $isCompleted")
        try {
            settingsRepo.setOobeComplete(isCompleted)
        } catch (e: Throwable) {
            promise.reject("ERROR_SET_OOBE_COMPLETE", e.message)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun isWorkTimeAndDay(promise: Promise) {
        try {
            // One timestamp feeds both checks, so the hour, minute and weekday all describe the
            // same instant.
            val now = DateTimeUtils.now()

            val isWorkTime = settingsRepo.workTime.isWithin(now.hour, now.minute)
            val isWorkDay = settingsRepo.workDays.isWorkday(now.dayOfWeek)

            // Both checks must hold: 10:30 inside the work hours, but on a day whose flag is
            // false, still yields false.
            val result = isWorkTime && isWorkDay
            Logger.d("[isWorkTimeAndDay] $result")
            promise.resolve(result)
        } catch (e: Throwable) {
            promise.reject("ERROR_IS_WORK_TIME_AND_DAY", e.message)
        }
    }

    @ReactMethod
    fun isVoiceDownloadRequired(promise: Promise) {
        try {
            // Resolves false without reading any setting.
            promise.resolve(false)
        } catch (e: Throwable) {
            promise.reject("ERROR_IS_VOICE_DOWNLOAD_REQUIRED", e.message)
        }
    }

    /**
     * Turns the work hours into a JavaScript object with four integer fields.
     */
    private fun WorkTimeData.toWritableMap(): WritableMap {
        val map = Arguments.createMap()
        map.putInt("startTimeHour", startTimeHour)
        map.putInt("startTimeMinute", startTimeMinute)
        map.putInt("endTimeHour", endTimeHour)
        map.putInt("endTimeMinute", endTimeMinute)
        return map
    }

    private fun WorkDayData.toWritableMap(): WritableMap {
        val map = Arguments.createMap()
        // The keys come from the Weekday labels, so the map JavaScript reads here uses the same
        // keys that setWorkdayInfo accepts.
        map.putBoolean(Weekday.MONDAY.label, isMonday)
        map.putBoolean(Weekday.TUESDAY.label, isTuesday)
        map.putBoolean(Weekday.WEDNESDAY.label, isWednesday)
        map.putBoolean(Weekday.THURSDAY.label, isThursday)
        map.putBoolean(Weekday.FRIDAY.label, isFriday)
        map.putBoolean(Weekday.SATURDAY.label, isSaturday)
        map.putBoolean(Weekday.SUNDAY.label, isSunday)
        return map
    }

    /**
     * Links the string key used on the JavaScript side to the repository's settings key.
     * setWorkdayInfo walks all seven entries in declaration order, Monday first.
     */
    private enum class Weekday(val label: String, val dayKey: WeekdaySettingKey) {
        MONDAY(label = "Monday", dayKey = WeekdaySettingKey.Monday),
        TUESDAY(label = "Tuesday", dayKey = WeekdaySettingKey.Tuesday),
        WEDNESDAY(label = "Wednesday", dayKey = WeekdaySettingKey.Wednesday),
        THURSDAY(label = "Thursday", dayKey = WeekdaySettingKey.Thursday),
        FRIDAY(label = "Friday", dayKey = WeekdaySettingKey.Friday),
        SATURDAY(label = "Saturday", dayKey = WeekdaySettingKey.Saturday),
        SUNDAY(label = "Sunday", dayKey = WeekdaySettingKey.Sunday)
    }
}
