/*
 * Reads settings from StorageAccess under each key's keyName, passing null as the string default
 * and the caller's default for booleans.
 */
package app.config

import app.storage.StorageAccess

class SettingsReaderImpl : SettingsReader {
    override fun getString(key: SettingKey): String? =
        StorageAccess.getString(key.keyName, null)

    override fun getBoolean(key: SettingKey, defaultValue: Boolean): Boolean =
        StorageAccess.getBoolean(key.keyName, defaultValue)
}
