package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * 暗号化保存ストレージクラス
 * [SecureStorage]
 *
 * @property[context] android.content.Context
 */
class EncryptedStorage(private val context: Context) : SecureStorage() {

    //region 暗号化保存クラス

    /**
     * 内部ストレージ
     *
     * @property[preferences] SharedPreferences
     */
    private val preferences: SharedPreferences by lazy {
        // lazy delays creating the key and opening the file until the first read or write. A
        // failure there shows up on that first access, not at construction. Kotlin's default
        // synchronized lazy creates the preferences only once, even when first accesses happen
        // concurrently.
        val spec = MasterKeys.AES256_GCM_SPEC
        // getOrCreate returns the existing alias on later runs, so entries written earlier stay
        // decryptable.
        val masterKeyAlias = MasterKeys.getOrCreate(spec)
        // The file name and both schemes must stay unchanged, or earlier entries can no longer be
        // found or decrypted. SIV encrypts key names deterministically, so one key name always
        // maps to the same stored entry.
        EncryptedSharedPreferences.create(
            "jp.co.draratro.hes.knock.SDS",
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * 指定したキーがキャッシュに存在するか確認します。
     *
     * @param key 設定のキー。
     * @return [Boolean] 指定したキーがキャッシュに存在するか。
     */
    override fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * 指定したキーに対応する [Boolean] 値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Boolean] 指定したキーに対応する [Boolean] 値。
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        // If the key was stored with a different type, this throws ClassCastException instead of
        // returning defValue.
        return preferences.getBoolean(key, defValue)
    }

    /**
     * 指定したキーに対応する [Int] 値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Int] 指定したキーに対応する [Int] 値。
     */
    override fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    /**
     * 指定したキーに対応した [Long] の保存値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [Long] 指定したキーに対応する [Long] の保存値。
     */
    override fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    /**
     * 指定したキーに対応する [String] の保存値を返却します。
     *
     * @param key 設定のキー。
     * @param defValue キーが存在しないときに返すデフォルト値。
     * @return [String] 指定したキーに対応する [String] の保存値。
     */
    override fun getString(key: String, defValue: String?): String? {
        return preferences.getString(key, defValue)
    }

    /**
     * 指定したキーに対応する項目を削除します。
     *
     * @param key 設定のキー。
     */
    override fun remove(key: String) {
        // apply updates memory at once and writes to disk in the background. A read right after
        // sees the change, but the write can be lost if the process dies.
        preferences
            .edit()
            .remove(key)
            .apply()
    }

    /**
     * 指定したキーに対応する [Int] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    override fun putInt(key: String, value: Int) {
        preferences
            .edit()
            .putInt(key, value)
            .apply()
    }

    /**
     * 指定したキーに対応する [Long] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    override fun putLong(key: String, value: Long) {
        preferences
            .edit()
            .putLong(key, value)
            .apply()
    }

    /**
     * 指定したキーに対応する [String] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    override fun putString(key: String, value: String) {
        preferences
            .edit()
            .putString(key, value)
            .apply()
    }

    /**
     * 指定したキーに対応する [Boolean] 値を書き込みます。
     *
     * @param key 設定のキー。
     * @param value 保存したい値。
     */
    override fun putBoolean(key: String, value: Boolean) {
        preferences
            .edit()
            .putBoolean(key, value)
            .apply()
    }

    /**
     * すべての保存情報を返却します。
     *
     * @return [Map]<[String], [Any?]> 保存情報の一覧
     */
    fun getAll(): Map<String, Any?> {
        // toMap copies the entries, so later writes do not change the returned map.
        return preferences.all.toMap()
    }

    //endregion

    /**
     * 暗号化保存ストレージクラスのコンパニオンオブジェクト
     *
     * @constructor Create empty Companion
     */
    companion object
}
