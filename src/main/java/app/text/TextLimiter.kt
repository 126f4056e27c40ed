/*
 * Contract for counting text in some unit and truncating text to a count of those units.
 */
package app.text

interface TextLimiter {
    // text に対して何らかのメトリクスが定義される
    fun countUnits(text: String): Int
    fun truncate(text: String, textCount: Int): String
}
