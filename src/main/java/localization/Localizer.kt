/*
 * Turns a TextKey into text in the device language. On each call it reads the locale, looks up the
 * key's textId in the NativeStrings translation map and picks that entry's variant.
 */
package localization

import app.log.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Localizer: KoinComponent {
    private val languageUtils: LanguageUtils by inject()

    fun localize(id: TextKey): String {
        // Uses detectLanguage, not currentLanguage, so any supported locale applies, not just
        // Japanese or US English.
        val systemLanguage = languageUtils.detectLanguage()
        val localizedText = NativeStrings.getTranslations()[id.textId]


        return when (localizedText) {
            // A key with no entry logs an error and returns an empty string instead of throwing.
            null -> {
                Logger.e("Illegal value: systemLanguage = $systemLanguage or localizedText = $localizedText")
                ""
            }
            else -> {
                localizedText.textFor(language = systemLanguage)
            }
        }
    }

    fun localizeWithValue(id: TextKey, value: String): String {
        var localizedText = this.localize(id = id)

        // Replaces every "{value}" placeholder. A missing key still yields an empty string.
        localizedText = localizedText.replace("{value}",value)

        return localizedText
    }

}
