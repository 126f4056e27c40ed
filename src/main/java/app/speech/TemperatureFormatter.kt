/*
 * Builds a spoken high and low temperature phrase in Japanese or English.
 */
package app.speech

import app.log.Logger
import localization.LanguageUtils
import localization.SupportedLocale

class TemperatureFormatter(private val languageUtils: LanguageUtils) {

    fun buildTemperatureText(
        weatherText: String,
        highestTemp: Long?,
        lowestTemp: Long?
    ): String {
        // If either temperature is null, or the locale is neither Japanese nor English, the result
        // is empty.
        if (highestTemp != null && lowestTemp != null) {
            val language = languageUtils.detectLanguage()
            when (language) {
                SupportedLocale.JAPANESE -> {
                    return "最高気温は" + highestTemp + "度、" + "最低気温は" + lowestTemp + "度"
                }
                SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> {
                    // Without weather text, 20 and 12 give "It's a high of 20 and a low of 12";
                    // otherwise the phrase starts with "with".
                    val prefix = if (weatherText.isEmpty()) "It's" else "with"
                    return "$prefix a high of " + highestTemp + " and a low of " + lowestTemp
                }
                else -> {
                    val msg = "This Language is Not Supported"
                    Logger.e { msg }
                    return ""
                }
            }
        } else {
            return ""
        }
    }
}
