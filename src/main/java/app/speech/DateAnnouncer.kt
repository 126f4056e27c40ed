/*
 * Builds the spoken and displayed date sentences for the detected language. Each call detects the
 * language again and formats today's date through DateFormatter for that language. For Japanese it
 * then puts a comma between the month-day part and the weekday before the text is used.
 */
package app.speech

import app.log.Logger
import localization.LanguageUtils
import localization.Localizer
import localization.SupportedLocale
import localization.TextKey

class DateAnnouncer(
    private val languageUtils: LanguageUtils,
    private val localizedTextGenerator: Localizer
) {


    fun buildDateSpeech(): String {
        val language =  languageUtils.detectLanguage()
        val date = DateFormatter.formatDate(language)

        // Only Japanese gets the date reshaped. Every other language, supported or not, passes the
        // formatted date unchanged to the same localized utterance and logs no warning.
        return when (language) {
            SupportedLocale.JAPANESE ->
                localizedTextGenerator.localizeWithValue(
                    id = TextKey.START_A_DAY_DATETIME_UTTERANCE,
                    formatJapaneseDate(date)
                )
            else ->
                localizedTextGenerator.localizeWithValue(
                    id = TextKey.START_A_DAY_DATETIME_UTTERANCE,
                    date
                )
        }


    }

    fun buildDateText(): String {
        val language = languageUtils.detectLanguage()
        val date = DateFormatter.formatDate(language)

        return when (language) {
            SupportedLocale.JAPANESE -> "きょうは、${formatJapaneseDate(date)}、"
            SupportedLocale.ENGLISH_US, SupportedLocale.ENGLISH_GB -> "Today is $date."
            else -> {
                Logger.warn { "This Language is Not Supported" }
                ""
            }
        }
    }


    private fun formatJapaneseDate(dateStr: String): String {
        // Example: "3月3日 火曜日" becomes "3月3日、火曜日". The gap may be any run of ASCII or full-width
        // spaces, and a string with no match is returned unchanged.
        val regex = """(\d{1,2}月\d{1,2}日)[ 　]*(.曜日)""".toRegex()
        return regex.replace(dateStr) {
            val (datePart, dayPart) = it.destructured // 03月03日部分, 火曜日部分
            "$datePart、$dayPart"
        }
    }

}
