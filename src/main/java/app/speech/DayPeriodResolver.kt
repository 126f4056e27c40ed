/*
 * Holds the time-of-day, daily-reset, weather and language rules behind the start-of-day
 * announcement. The day period is recomputed from the current hour on every read. The other checks
 * read the stored last execution time, the settings, the stored location and the current country
 * code.
 */
package app.speech

import app.log.Logger
import app.scenario.storage.ScenarioTimeStore
import app.weather.WeatherRepo
import datetime2.DateTimeUtils
import localization.CountryCode
import localization.LanguageUtils
import localization.SupportedLocale
import country.CountrySelector
import settings.SettingsRepository

object DayPeriodResolver {
    val dayPeriod: DayPeriod
        get() {
            val currentHour = DateTimeUtils.now().hour
            // Example: hour 3 is Evening, hours 4 through 11 are Morning, 12 through 17 are
            // Afternoon, and 18 onward is Evening again.
            return when {
                currentHour in 4..<12 -> DayPeriod.Morning
                currentHour in 12..<18 -> DayPeriod.Afternoon
                currentHour >= 18 || currentHour < 4 -> DayPeriod.Evening
                else -> {
                    Logger.warn { "$currentHour is invalid value" }
                    DayPeriod.Evening  // 想定外の値が来た場合に、不安になるので。
                }
            }
        }

    enum class DayPeriod {
        Morning,
        Afternoon,
        Evening,
    }

    fun hasDateChanged(startADayRepo: ScenarioTimeStore): Boolean {
        val now = DateTimeUtils.now()
        val lastExecutedInstant = DateTimeUtils.fromTimestamp(startADayRepo.lastExecuted)
        // Both instants go through computeUpdateDate with the same argument 4, so they are
        // compared on the same basis. Any difference in the resulting dates counts as a change.
        val nowDate = DateTimeUtils.computeUpdateDate(now, 4)
        val lastExecutedDate = DateTimeUtils.computeUpdateDate(lastExecutedInstant, 4)

        return nowDate != lastExecutedDate
    }

    fun canShowWeather(
        settingsRepo: SettingsRepository,
        weatherRepo: WeatherRepo,
    ): Boolean {
       // The always-shown setting wins outright and short-circuits past the location lookup.
       // Otherwise weather must be enabled, at least one location source must be on and a location
       // must be stored.
       return  settingsRepo.isWeatherAlwaysShown() || (
                settingsRepo.isWeatherEnabled() &&
                        (
                                settingsRepo.isCurrentLocationEnabled() || settingsRepo.isManualLocationEnabled()
                                ) &&
                        weatherRepo.getLocation() != null
                )
    }


    fun isLanguageSupported(languageUtils: LanguageUtils): Boolean {
        val currentRegion = CountryCode.fromCode(CountrySelector.currentCountryCode())
        val language = languageUtils.detectLanguage()
        // Only Japan and the US pass. Japan allows Japanese and both English variants, the US
        // allows just the English ones, and any other region gives false.
        when (currentRegion) {
            CountryCode.JP -> {
                return when (language) {
                    SupportedLocale.JAPANESE -> true
                    SupportedLocale.ENGLISH_US -> true
                    SupportedLocale.ENGLISH_GB -> true
                    else -> false
                }
            }

            CountryCode.US -> {
                return when (language) {
                    SupportedLocale.ENGLISH_US -> true
                    SupportedLocale.ENGLISH_GB -> true
                    else -> false
                }
            }

            else -> return false
        }
    }

}
