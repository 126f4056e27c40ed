package app.speech

import app.log.Logger
import app.weather.ForecastInfo
import app.weather.LocationInfo
import app.weather.WeatherRepo
import localization.LanguageUtils
import localization.Localizer
import localization.SupportedLocale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import settings.SettingsRepository

/**
 * `StartADayTextGenerator` is responsible for generating TTS messages
 * from user settings and other information such as datetime, weather and temperature.
 *
 * @constructor Creates a new instance of [StartADayTextGenerator]
 *
 * @param settingsRepo The repository to check the latest `Settings` set on device
 * @param languageUtils The utility to obtain details of user's preferred language
 * @param localizedTextGenerator The generator of localized datetime text
 */
class StartADayTextGenerator(
    private val settingsRepo: SettingsRepository,
    private val languageUtils: LanguageUtils,
    localizedTextGenerator: Localizer
) : KoinComponent {

    private val dayPhraseGenerator = DateAnnouncer(languageUtils, localizedTextGenerator)
    private val weatherFormatter = WeatherFormatter(languageUtils)
    private val temperatureFormatter = TemperatureFormatter(languageUtils)
    private val dateTextProvider = TimeOfDayGreeting(localizedTextGenerator)

    /**
     * Resolved lazily through Koin on first use; this one repository supplies both the current
     * location and its forecast.
     */
    private val locationRepository by inject<WeatherRepo>()

    /**
     * Represents the target configuration for the utterance parts.
     *
     * @property datetime Whether datetime phrase should be enabled in utterance.
     * @property weather Whether weather description should be enabled in utterance.
     * @property temperature Whether temperature description should be enabled in utterance.
     */
    data class UtteranceTarget(
        val datetime: Boolean,
        val weather: Boolean,
        val temperature: Boolean
    )

    private fun buildDatePart(isDatetimeEnabled: Boolean): String {
        val dateText = dateTextProvider.buildGreeting()
        // The greeting is always included; the date phrase is included only when datetime is
        // enabled. Empty pieces are dropped so the separator never doubles or trails.
        val dayPhrase = if (isDatetimeEnabled) dayPhraseGenerator.buildDateSpeech() else ""
        return listOf(
            dateText.takeIf { it.isNotEmpty() },
            dayPhrase.takeIf { it.isNotEmpty() }
        ).filterNotNull().joinToString(joinSeparator())
    }

    private suspend fun fetchLocation(locationInfo: LocationInfo?): ForecastInfo? {
        return if (locationInfo != null) {
            locationRepository.getForecastFor(locationInfo)
        } else {
            null
        }
    }

    companion object {
        /**
         * Used in Japanese when no date phrase names the day, so the weather still refers to
         * today.
         */
        private const val JAPANESE_TODAYNO = "今日の"
    }

    /**
     * Gets the separator used to join the weather and temperature parts of the TTS text
     *
     * @return The corresponding separator based on the user's preferred language
     */
    private fun ttsSeparator(): String {
        // For an unsupported language this logs and returns "", so the weather and temperature
        // texts would be joined with nothing between them.
        val language = languageUtils.detectLanguage()
        when (language) {
            SupportedLocale.JAPANESE -> {
                return "、"
            }
            SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> {
                return ", "
            }
            else -> {
                val msg = "This Language is Not Supported"
                Logger.e { msg }
                return ""
            }
        }
    }

    private fun datePrefix(isDatetimeEnabled: Boolean): String {
        val language = languageUtils.detectLanguage()
        when (language) {
            SupportedLocale.JAPANESE -> {
                // When datetime is enabled, the date text already names the day, so the prefix is
                // added only when datetime is off.
                return if (isDatetimeEnabled) "" else JAPANESE_TODAYNO
            }
            SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> {
                return ""
            }
            else -> {
                val msg = "This Language is Not Supported"
                Logger.e { msg }
                return ""
            }
        }
    }

    /**
     * Japanese words are not separated by spaces. Unsupported languages fall back to a space here
     * without logging.
     */
    private fun joinSeparator(): String {
        val language = languageUtils.detectLanguage()
        when (language) {
            SupportedLocale.JAPANESE -> {
                return ""
            }
            SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> {
                return " "
            }
            else -> return " "
        }
    }

    private fun currentLocationInfo(): LocationInfo? {
        return locationRepository.currentLocationInfo()
    }

    private fun timeSuffix(locationName: String, isDatetimeEnabled: Boolean): String {
        val language = languageUtils.detectLanguage()
        when (language) {
            // The Japanese sentence ends without the location name, whatever the datetime setting.
            SupportedLocale.JAPANESE -> return "です。"
            SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> {
                // "today" is added only when no date phrase already names the day, e.g. "... a low
                // of 10 today in Tokyo."
                if (isDatetimeEnabled) {
                    return "in $locationName."
                } else {
                    return "today in $locationName."
                }
            }
            else -> {
                val msg = "This Language is Not Supported"
                Logger.e { msg }
                return ""
            }
        }
    }

    /**
     * Determines whether the user settings and the language support allow certain utterance parts.
     *
     * @return An instance of [UtteranceTarget] indicating whether datetime, weather, and temperature should be included in the utterance.
     */
    private fun createUtteranceTarget(): UtteranceTarget {
        val isDatetimeEnabled = settingsRepo.isDatetimeEnabled()
        val isLocationEnabled = settingsRepo.isLocationEnabled()
        val isWeatherEnabled = settingsRepo.isWeatherEnabled()
        val isTemperatureEnabled = settingsRepo.isTemperatureEnabled()
        // Weather and temperature need both location and language support; datetime depends on its
        // own setting only.
        val isLanguageSupported = DayPeriodResolver.isLanguageSupported(languageUtils)

        val utteranceIncludesWeather = isLocationEnabled && isWeatherEnabled && isLanguageSupported
        val utteranceIncludesTemperature =
            isLocationEnabled && isTemperatureEnabled && isLanguageSupported

        return UtteranceTarget(
            isDatetimeEnabled,
            utteranceIncludesWeather,
            utteranceIncludesTemperature
        )
    }

    /**
     * Generate TTS text for the 'start my day' request.
     * Falls back to the greeting and date part when no location or no weather and temperature text is available.
     */
    suspend fun generateTextForTTS(): String? {
        val utteranceTarget = createUtteranceTarget()

        // With every part disabled there is nothing to say, so this logs an error and returns null
        // instead of a greeting.
        if (!utteranceTarget.datetime
            && !utteranceTarget.weather
            && !utteranceTarget.temperature
        ) {
            val msg = "This case should be excluded StartADayRule"
            Logger.e { msg }
            return null
        }

        // Without a location, the weather and temperature settings have no effect and only the
        // greeting and date part is spoken.
        val locationInfo = currentLocationInfo()
        if (locationInfo != null) {

            // The forecast may be null; both formatters then return "", which leads to the
            // fallback below.
            val forecast = fetchLocation(locationInfo)
            val weatherDescription = forecast?.weather
            val weatherText = if (utteranceTarget.weather) {
                weatherFormatter.buildWeatherText(weatherDescription)
            } else {
                ""
            }

            val highestTemp = forecast?.temperature?.highest
            val lowestTemp = forecast?.temperature?.lowest
            // The weather text is passed in so the English temperature phrase can begin with
            // "with" when it continues the weather sentence.
            val temperatureText = if (utteranceTarget.temperature) {
                temperatureFormatter.buildTemperatureText(
                    weatherText,
                    highestTemp,
                    lowestTemp
                )
            } else {
                ""
            }

            // If both texts are empty, e.g. no forecast was returned, speak only the greeting and
            // date part.
            if (weatherText.isNotEmpty() || temperatureText.isNotEmpty()) {
                val dateDesc =
                    when (utteranceTarget.datetime) {
                        true -> dayPhraseGenerator.buildDateText()
                        false -> ""
                    }

                val weatherInfo = listOf(weatherText, temperatureText).filter { it.isNotEmpty() }.joinToString(
                    separator = ttsSeparator()
                )

                // The order is greeting, prefix, date, weather, suffix. For English, the result
                // could read "<greeting> It's sunny, with a high of 20 and a low of 10 today in
                // Tokyo."
                return listOf(
                    dateTextProvider.buildGreeting(),
                    datePrefix(utteranceTarget.datetime),
                    dateDesc,
                    weatherInfo,
                    timeSuffix(locationInfo.locationName, utteranceTarget.datetime)
                ).filter { it.isNotEmpty() }.joinToString(joinSeparator())
            } else {
                return buildDatePart(utteranceTarget.datetime)
            }
        } else {
            return buildDatePart(utteranceTarget.datetime)
        }
    }

}
