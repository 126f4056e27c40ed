/*
 * Holds one text in fifteen language variants and returns the variant for a SupportedLocale. The
 * class can be serialized with kotlinx.serialization.
 */
package localization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed explicitly, so moving or renaming this class leaves the name in encoded
 * data unchanged.
 */
@Serializable
@SerialName("jp.co.draratro.hes.knock.shared.intl.LocalizedText")
data class LocalizedText(
    val ja: String,
    val en_US: String,
    val en_GB: String,
    val de: String,
    val es: String,
    val fi: String,
    val fr: String,
    val it: String,
    val ko: String,
    val nl: String,
    val pt_PT: String,
    val sv: String,
    val tr: String,
    val zh_CN: String,
    val zh_TW: String,
) {
    /**
     * This when has no else branch. Adding a SupportedLocale constant therefore breaks compilation
     * here until that constant is mapped to a field.
     */
    fun textFor(language: SupportedLocale): String {
        return when (language) {
            SupportedLocale.JAPANESE -> ja
            SupportedLocale.ENGLISH_US -> en_US
            SupportedLocale.ENGLISH_GB -> en_GB
            SupportedLocale.GERMAN -> de
            SupportedLocale.SPANISH -> es
            SupportedLocale.FINNISH -> fi
            SupportedLocale.FRENCH -> fr
            SupportedLocale.ITALIAN -> it
            SupportedLocale.KOREAN -> ko
            SupportedLocale.DUTCH -> nl
            SupportedLocale.PORTUGUESE_PT -> pt_PT
            SupportedLocale.SWEDISH -> sv
            SupportedLocale.TURKISH -> tr
            SupportedLocale.CHINESE_CN -> zh_CN
            SupportedLocale.CHINESE_TW -> zh_TW
            // DEFAULT has no field of its own and falls back to the US English text.
            SupportedLocale.DEFAULT -> en_US
        }
    }

}
