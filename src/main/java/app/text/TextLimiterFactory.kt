/*
 * Picks per-character limiting for Japanese, Korean and both Chinese locales, and word-based
 * limiting for any other language that detectLanguage reports.
 */
package app.text

import localization.LanguageUtils
import localization.SupportedLocale

object TextLimiterFactory {
    val cjkLanguages = listOf(
        SupportedLocale.JAPANESE,
        SupportedLocale.KOREAN,
        SupportedLocale.CHINESE_CN,
        SupportedLocale.CHINESE_TW
    )

    fun create(languageUtils: LanguageUtils): TextLimiter {
        val code = languageUtils.detectLanguage()
        return if (code in cjkLanguages) {
            CharTextLimiter()
        } else {
            WordTextLimiter()
        }
    }
}
