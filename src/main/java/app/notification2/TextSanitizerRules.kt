/*
 * Cleanup rules for text: each FormatRule pairs a regex with a replacement string, and most
 * replacements are empty, so the matched text is removed.
 */
package app.notification2

object TextSanitizerRules {
    /**
     * Builds a new list on each call.
     */
    fun getRules(): List<FormatRule>
    {
        // The mail, URL and domain patterns share one host part and differ only in what precedes
        // it: "@", "://", or an optional scheme, which lets the domain rule also match a bare
        // dotted host. A handle is "@" plus 1 to 15 word characters. Runs of three or more "+" are
        // removed, and a non-space character repeated five or more times, such as "!!!!!", is
        // removed while "!!!!" stays.
        return listOf(
            FormatRule("([<>＜＞□■◇◆―～∴()\\[\\]{}_▶◀])", ""),     //括弧、矢印を消す
            FormatRule(   //メール　空
                "(?:\\s[.,]?|^|\\s?\\b)((?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+\$,%#]*(?:@)" +
                "(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)" +
                "(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+\$,%#]*|)))(?:[.,]?\\s??|\$|\\b)", ""
            ),
            FormatRule(   //URL
                "(?:\\s[.,]?|^|\\s?\\b)((?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+\$,%#]*(?:://)" +
                "(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)" +
                "(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+\$,%#]*|)))(?:[.,]?\\s??|\$|\\b)", ""
            ),
            FormatRule(   //ドメイン
                "(?:\\s[.,]?|^|\\s?\\b)((?:(?:[A-Za-z][-_.!~*'()a-zA-Z0-9;/?:@&=+\$,%#]*(?:://)|)" +
                "(?:(?:[A-Za-z0-9](?:[A-Za-z0-9\\-.]{0,61}[A-Za-z0-9]|)\\.)+[A-Za-z]+)" +
                "(?:/[-_.!~*'()a-zA-Z0-9;/?:@&=+\$,%#]*|)))(?:[.,]?\\s??|\$|\\b)", ""
            ),

            FormatRule("(?:\\s[.,]?|^|\\s?\\b)(@[a-zA-Z0-9_]{1,15})(?:[.,]?\\s??|\$|\\b)",""), //Id　空
            FormatRule("([WwＷｗ]){4,}","www"),          //Wが4つ以上⇒www
            FormatRule("(\\+){3,}",""),
            FormatRule("(\\S)\\1{4,}+",""),         //同じ文字が5回以上続く場合消す
            FormatRule("[\u2700-\u27BF]|[\uD83D\uDE50-\uD83D\uDE7F]|[\uD83D\uDE00-\uD83D\uDE4F]|[\u2600-\u26FF]|[\uD83C\uDF00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83E\uDE70-\uD83E\uDEFF]|[\uD83D\uDE80-\uD83D\uDEFF]",""),    //絵文字削除
            FormatRule("([ 　]){2,}"," ")           //複数スペースは1つ
        )
    }
}
