package app.storage

/**
 * Storageアクセス
 */
object StorageAccess {

    /**
     * SecureStorageを設定します
     *
     * @param secureDataStorage SecureStorage
     */
    fun setStorage(secureDataStorage: SecureStorage) {
        StorageHolder.storage.value = secureDataStorage
    }

    /**
     * ElvisをThrowに変えるための関数
     *
     * @throws IllegalStateException
     */
    private fun requireStorage(): Nothing {
        // Returning Nothing lets this sit on the right of an elvis, so the storage value in each
        // accessor is non-null after that line.
        throw IllegalStateException("storage must not be null")
    }

    /**
     * 指定したキーがキャッシュに存在するか確認します。
     *
     * @param key 設定のキー。
     * @return [Boolean] 指定したキーがキャッシュに存在するか。
     */
    fun contains(key: String): Boolean {
        // The holder is read again on every call rather than cached. This throws
        // IllegalStateException when it yields null.
        val storage = StorageHolder.storage.value ?: requireStorage()
        // This reports only whether the key is present, so a stored false or zero still counts as
        // present.
        return storage.contains(key)
    }

    /**
     * 指定したキーに対応する [Boolean] 値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Boolean] 指定したキーに対応する [Boolean] 値。
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        val storage = StorageHolder.storage.value ?: requireStorage()
        return storage.getBoolean(key, defValue)
    }

    /**
     * 指定したキーに対応する [Int] 値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Int] 指定したキーに対応する [Int] 値。
     */
    fun getInt(key: String, defValue: Int): Int {
        val storage = StorageHolder.storage.value ?: requireStorage()
        return storage.getInt(key, defValue)
    }

    /**
     * 指定したキーに対応した [Long] の保存値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Long] 指定したキーに対応する [Long] の保存値。
     */
    fun getLong(key: String, defValue: Long): Long {
        val storage = StorageHolder.storage.value ?: requireStorage()
        return storage.getLong(key, defValue)
    }

    /**
     * 指定したキーに対応する [String] の保存値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [String] 指定したキーに対応する [String] の保存値。
     */
    fun getString(key: String, defValue: String?): String? {
        // defValue may be null, so the result may be null when the key is absent.
        val storage = StorageHolder.storage.value ?: requireStorage()
        return storage.getString(key, defValue)
    }

    /**
     * 指定したキーに対応する項目を削除します。
     *
     * @param key 設定のキー。
     */
    fun remove(key: String) {
        val storage = StorageHolder.storage.value ?: requireStorage()
        storage.remove(key)
    }

    /**
     * 指定したキーに対応する [Int] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    fun putInt(key: String, value: Int) {
        val storage = StorageHolder.storage.value ?: requireStorage()
        storage.putInt(key, value)
    }

    /**
     * 指定したキーに対応する [Long] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    fun putLong(key: String, value: Long) {
        val storage = StorageHolder.storage.value ?: requireStorage()
        storage.putLong(key, value)
    }

    /**
     * 指定したキーに対応する [String] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    fun putString(key: String, value: String) {
        val storage = StorageHolder.storage.value ?: requireStorage()
        // Only non-null strings can be written here. To clear a value, use remove instead.
        storage.putString(key, value)
    }

    /**
     * 指定したキーに対応する [Boolean] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    fun putBoolean(key: String, value: Boolean) {
        val storage = StorageHolder.storage.value ?: requireStorage()
        storage.putBoolean(key, value)
    }
}
