/*
 * Gives each preference entry the fixed string under which it is stored.
 */
package app.storage

/**
 * 設定用キー
 *
 * @property[keyName] String
 */
enum class PreferenceKey(val keyName: String) {
    UserId("userId"),
    DisableLogging("disableLogging")
}
