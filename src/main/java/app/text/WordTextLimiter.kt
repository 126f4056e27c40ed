package app.text

class WordTextLimiter : TextLimiter {

    /**
     * A word is a run of characters other than whitespace and '.', plus any whitespace or dots
     * that follow it.
     */
    private val wordPattern : String = "[^\\s.]+[\\s.]*"

    private fun countWords(targetText: String): Int {
        val wordRegex = Regex(wordPattern)
        return wordRegex.findAll(targetText).toList().size
    }

    private fun takeWords(targetText: String, wordsCount: Int): String {
        // The pattern needs exactly wordsCount words from the start, after any leading whitespace
        // or dots. If the text has fewer words, the full text is returned untrimmed.
        val regex = Regex("""
            ^[\s.]*($wordPattern){$wordsCount}
        """.trimIndent())
        val regexTarget = regex.find(targetText)?.value
        return regexTarget?.trim() ?: targetText
    }

    override fun countUnits(text: String): Int {
        return countWords(text)
    }

    override fun truncate(text: String, textCount: Int): String {
        return takeWords(text, textCount)
    }


}
