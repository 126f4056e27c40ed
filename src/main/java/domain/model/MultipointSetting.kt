/*
 * Multipoint choice held by HpOverallStatus: disabled or enabled if supported.
 */
package domain.model

enum class MultipointSetting {
    DISABLED,
    ENABLED_IF_SUPPORTED
}
