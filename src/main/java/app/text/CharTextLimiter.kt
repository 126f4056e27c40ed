/*
 * Measures and cuts text by UTF-16 char count, so a surrogate pair counts as two units.
 */
package app.text

class CharTextLimiter : TextLimiter {

    private fun length(targetText: String): Int {
        return targetText.length
    }

    private fun take(text: String, charactersCount: Int): String {
        return text.substring(0 until charactersCount)
    }

    override fun countUnits(text: String): Int {
        return length(text)
    }

    /**
     * Text at least textCount long is cut to its first textCount chars, e.g. "abcdef" with 4 gives
     * "abcd".
     */
    override fun truncate(text: String, textCount: Int): String {
        return when {
            length(text) >= textCount -> take(text, textCount)
            else -> text
        }
    }
}
