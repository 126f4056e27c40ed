package app.storage

/**
 * 暗号化保存クラス
 */
abstract class SecureStorage {

    //region 暗号化保存クラス

    /**
     * 指定したキーがキャッシュに存在するか確認します。
     *
     * @param key 設定のキー。
     * @return [Boolean] 指定したキーがキャッシュに存在するか。
     */
    abstract fun contains(key: String): Boolean

    /**
     * 指定したキーに対応する [Boolean] 値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Boolean] 指定したキーに対応する [Boolean] 値。
     */
    abstract fun getBoolean(key: String, defValue: Boolean): Boolean

    /**
     * 指定したキーに対応する [Int] 値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Int] 指定したキーに対応する [Int] 値。
     */
    abstract fun getInt(key: String, defValue: Int): Int

    /**
     * 指定したキーに対応した [Long] の保存値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Long] 指定したキーに対応する [Long] の保存値。
     */
    abstract fun getLong(key: String, defValue: Long): Long

    /**
     * 指定したキーに対応する [String] の保存値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [String] 指定したキーに対応する [String] の保存値。
     */
    abstract fun getString(key: String, defValue: String?): String?

    /**
     * 指定したキーに対応する項目を削除します。
     *
     * @param key 設定のキー。
     */
    abstract fun remove(key: String)

    /**
     * 指定したキーに対応する [Int] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    abstract fun putInt(key: String, value: Int)

    /**
     * 指定したキーに対応する [Long] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    abstract fun putLong(key: String, value: Long)

    /**
     * 指定したキーに対応する [String] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    abstract fun putString(key: String, value: String)

    /**
     * 指定したキーに対応する [Boolean] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    abstract fun putBoolean(key: String, value: Boolean)

    //endregion
}
