/*
 * Reads settings by SettingKey, with a caller-given default for booleans.
 */
package app.config

interface SettingsReader {
    fun getString(key: SettingKey): String?
    fun getBoolean(key: SettingKey, defaultValue: Boolean): Boolean
}
