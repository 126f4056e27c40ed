/*
 * Narrows the detected device language to Japanese or US English, so every other locale gives US
 * English.
 */
package localization

object LanguageResolver {
    fun resolve(languageUtils: LanguageUtils): SupportedLocale {
        val result = when (languageUtils.detectLanguage()) {
            SupportedLocale.JAPANESE -> SupportedLocale.JAPANESE
            else -> SupportedLocale.ENGLISH_US
        }
        return result
    }
}
