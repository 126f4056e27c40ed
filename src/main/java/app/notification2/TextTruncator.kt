/*
 * Shortens text to a limit measured by a language-specific TextLimiter, preferring to cut at the
 * localized punctuation mark. The limiter is created anew for every truncate call from the current
 * language settings, so the way text is measured follows the active language. Null input passes
 * through as null.
 */
package app.notification2

import app.di.AppComponent
import app.di.inject
import app.text.TextLimiter
import app.text.TextLimiterFactory
import localization.LanguageUtils
import localization.Localizer
import localization.TextKey

class TextTruncator : AppComponent {
    private val settings by inject<LanguageUtils>()
    private val strings by inject<Localizer>()

    /**
     * Looked up again from the localizer on every access rather than cached.
     */
    private val punctuation: String
        get() = strings.localize(TextKey.PUNCTUATION)

    /**
     * Three cases apply. Text already within the limit is returned unchanged. If the first
     * sentence alone still exceeds the limit, only that sentence is returned, even though it is
     * over the limit. Otherwise the text is hard-cut to the limit and then trimmed back to its
     * last punctuation mark. For example, if units were characters, the limit were 10, and the
     * separator were ".", then "Hi. How are you." is 16 units long. Its first sentence "Hi" fits,
     * so the text is cut to the first 10 units, "Hi. How ar", and then back to "Hi".
     */
    private fun truncateToLimit(text: String, measure: TextLimiter, limit: Int): String {
        val sep = punctuation
        when {
            measure.countUnits(text) <= limit -> return text
            exceedsLimitAfterTrim(text, measure, limit) -> return truncateAtFirstPunctuation(text, sep)
            else -> return truncateAtLastPunctuation(measure.truncate(text, limit), sep)
        }
    }

    private fun truncateAtFirstPunctuation(text: String, sep: String): String {
        val i = text.indexOf(sep)
        // If there is no separator, the whole text is kept; otherwise everything from the
        // separator on is dropped.
        return if(i == -1) text else text.substring(0 until i)
    }

    private fun truncateAtLastPunctuation(text: String, sep: String): String {
        val i = text.lastIndexOf(sep)
        return if(i == -1) text else text.substring(0 until i)
    }

    // A result of truncating at the first sentence boundary is still longer than the limit.
    private fun exceedsLimitAfterTrim(text: String, measure: TextLimiter, limit: Int): Boolean {
        val truncated = truncateAtFirstPunctuation(text, punctuation)
        return measure.countUnits(truncated) > limit
    }

    /**
     * The limiter is created per call so that a change of language between calls takes effect.
     */
    fun truncate(text: String?, limit: Int): String? = text?.let {
        val measure = TextLimiterFactory.create(settings)
        truncateToLimit(it, measure, limit)
    }
}
