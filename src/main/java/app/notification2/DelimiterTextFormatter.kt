/*
 * Appends a localized delimiter to notification text and applies an optional rule set to it.
 */
package app.notification2

import localization.Localizer
import localization.TextKey
import org.koin.core.component.KoinComponent

class DelimiterTextFormatter : KoinComponent {
    /**
     * Localizer is resolved from Koin on first access, not when the formatter is constructed.
     */
    private val delimiterLazy = lazy() {
        getKoin().get<Localizer>(Localizer::class, null, null)
    }
    private val delimiterProvider get() = delimiterLazy.value

    /**
     * Null, empty and whitespace-only text is returned unchanged; otherwise "Hi" becomes "Hi"
     * followed by the localized DELIMITER string.
     */
    fun appendDelimiter(targetText: String?): String? {
        return if (targetText.isNullOrEmpty() || targetText.isBlank()) {
            targetText
        } else {
            val delimiter = delimiterProvider.localize(TextKey.DELIMITER)
            targetText + delimiter
        }
    }

    /**
     * A null rule set leaves the text unchanged.
     */
    fun format(targetText: String, formatter: NotificationRuleSet?): String {
        return formatter?.applyRules(targetText) ?: targetText
    }
}
