package app.system

import java.util.Locale
import localization.SupportedLocale

/**
 * Builds the Locale from the language and country codes only, with no script or variant. For
 * example, "en" and "US" give en_US.
 */
object LocaleHelper {

    /**
     * Converts a [SupportedLocale] to a [Locale] object.
     *
     * @param languageCode The [SupportedLocale] to be converted.
     * @return A [Locale] with the language and country code of the [SupportedLocale].
     */
    fun toLocale(languageCode: SupportedLocale) = Locale(languageCode.languageCode, languageCode.countryCode)

}
