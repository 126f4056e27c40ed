/*
 * Formats today's date as weekday, month and day for a SupportedLocale, in the device's default
 * time zone.
 */
package app.speech

import android.text.format.DateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import localization.SupportedLocale

object DateFormatter {
    fun formatDate(language: SupportedLocale): String {
        val now = LocalDateTime.now()
        val zone = ZoneId.systemDefault()
        val locale = Locale(language.languageCode, language.countryCode)
        // The skeleton only picks the fields; the platform chooses their order and punctuation for
        // the locale.
        val pattern = DateFormat.getBestDateTimePattern(locale, "EEEE, MMMM d")
        val formatter = DateTimeFormatter.ofPattern(pattern, locale)
        val created = now.atZone(zone)

        return created.format(formatter)
    }
}
