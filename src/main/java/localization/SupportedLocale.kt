/*
 * Maps language and country codes to a supported locale. English and Chinese variants are chosen
 * by country, and unknown languages fall back to DEFAULT.
 */
package localization

import app.log.Logger

enum class SupportedLocale(val languageCode: String, val countryCode: String) {

    JAPANESE("ja", "JP"),
    ENGLISH_US("en", "US"),
    ENGLISH_GB("en", "GB"),
    GERMAN("de", "DE"),
    SPANISH("es", "ES"),
    FINNISH("fi", "FI"),
    FRENCH("fr", "FR"),
    ITALIAN("it", "IT"),
    KOREAN("ko", "KR"),
    DUTCH("nl", "NL"),
    PORTUGUESE_PT("pt", "PT"),
    SWEDISH("sv", "SE"),
    TURKISH("tr", "TR"),
    CHINESE_CN("zh", "CN"),
    CHINESE_TW("zh", "TW"),
    /**
     * DEFAULT shares ENGLISH_US's codes. associateBy keeps the last entry per key, so
     * byLanguageCode maps "en" to DEFAULT, but fromCodes handles "en" before using that map.
     */
    DEFAULT("en", "US");

    companion object {
        private val byLanguageCode = values().associateBy { it.languageCode }
        fun fromCodes(languageCode: String, countryCode: String): SupportedLocale {
            return when (languageCode) {
                "en" -> {  // these countries use British English, all others American English
                    // For example, ("en", "IN") gives ENGLISH_GB and ("en", "CA") gives
                    // ENGLISH_US.
                    when (countryCode) {
                        "IN" -> ENGLISH_GB
                        "LV" -> ENGLISH_GB
                        "MT" -> ENGLISH_GB
                        "GB" -> ENGLISH_GB
                        else -> ENGLISH_US
                    }
                }
                "zh" -> {
                    // For example, ("zh", "HK") gives CHINESE_CN.
                    when (countryCode) {
                        "TW" -> CHINESE_TW
                        else -> CHINESE_CN
                    }
                }
                "pt" -> PORTUGUESE_PT
                else -> byLanguageCode[languageCode] ?: let {
                    // Reached for languages with no enum entry; for example, ("ru", "RU") returns
                    // DEFAULT.
                    Logger.d("Look up NAME failed for $languageCode, so return DEFAULT")
                    DEFAULT
                }
            }
        }
    }
}
