/*
 * Builds Japanese collation sort keys for text, and maps the device default locale to a
 * SupportedLocale.
 */
package localization

import java.text.Collator
import java.util.Locale

class LanguageUtils {

    private val collator = Collator.getInstance(Locale.JAPANESE)

    fun toCollationKey(text: String): ByteArray {
        // The prefix sets group order before collation: "A" for other text, "B" for Latin letters
        // (ASCII, or full-width capitals only) and "C" for digits. So "あ" sorts before "Zoo",
        // which sorts before "9".
        val addSortPriority = when {
            text.matches("^[a-zA-ZＡ-Ｚ].*".toRegex()) -> "B$text"
            text.matches("^[0-9０-９].*".toRegex()) -> "C$text"
            else -> "A$text"
        }

        // The byte arrays of these keys can be compared bytewise to reproduce the collator's
        // order.
        return collator.getCollationKey(addSortPriority).toByteArray()
    }

    fun detectLanguage(): SupportedLocale {
        val currentLocale = Locale.getDefault()
        return SupportedLocale.fromCodes(currentLocale.language, currentLocale.country)
    }

    /**
     * 実機の言語設定からアプリの使用言語を特定する
     */
    fun currentLanguage(): SupportedLocale {
        return LanguageResolver.resolve(
            languageUtils = this
        )
    }
}
