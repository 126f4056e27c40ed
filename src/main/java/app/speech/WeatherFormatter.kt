/*
 * Turns a weather description into a spoken phrase: translateWeather rewrites Japanese forecast
 * terms, then buildWeatherText adds a language-specific lead-in.
 */
package app.speech

import app.log.Logger
import localization.LanguageUtils
import localization.SupportedLocale

class WeatherFormatter(private val languageUtils: LanguageUtils) {

    fun buildWeatherText(weather: String?): String {
        // A null description yields an empty string through orEmpty; because let is inline, the
        // returns inside it exit buildWeatherText directly.
        return weather?.let { weather ->
            val weatherText = translateWeather(weather)
            val language = languageUtils.detectLanguage()
            when (language) {
                SupportedLocale.JAPANESE -> return "天気は" + weatherText
                SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> return "It's ".plus(
                    weatherText
                )
                else -> {
                    val msg = "This Language is Not Supported"
                    Logger.e { msg }
                    return ""
                }
            }
        }.orEmpty()
    }

    fun translateWeather(weather: String): String {
        val language = languageUtils.detectLanguage()
        return when (language) {
            SupportedLocale.JAPANESE -> {
                // Replacements apply in sequence to every occurrence, e.g. "晴時々曇" becomes "晴ときどき曇"
                // and "晴一時雨" becomes "晴、一時、雨".
                val tokiDoki = weather.replace("時々", "ときどき")
                val icchi = tokiDoki.replace("一時", "、一時、")
                icchi.replace("後", "のち")
            }
            // English descriptions pass through unchanged; other locales log an error and return
            // empty.
            SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> weather
            else -> {
                val msg = "This Language is Not Supported"
                Logger.e { msg }
                return ""
            }
        }
    }
}
