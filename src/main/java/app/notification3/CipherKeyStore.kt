/*
 * Supplies the AES key and IV for notification text as Base64 strings. Both are read from
 * StorageAccess, or generated and saved on first use, so later instances reuse them and can
 * decrypt earlier data. createCipher wraps them in an AesTextCipher.
 */
package app.notification3

import android.util.Base64
import app.log.Logger
import app.storage.StorageAccess
import java.security.SecureRandom

internal class CipherKeyStore {
    private val key: String
    private val iv: String

    init {
        key = StorageAccess.getString("key_osnotification_encryption_key", null)
            ?: run {
                // 32 random bytes make a 256-bit AES key.
                val bytes = ByteArray(32)
                val secureRandom = SecureRandom()
                secureRandom.nextBytes(bytes)
                val newKey = Base64.encodeToString(bytes, Base64.DEFAULT)

                Logger.d("create key")
                // The key is saved before it is used, so the next instance reads it back instead
                // of generating a different one.
                StorageAccess.putString("key_osnotification_encryption_key", newKey)
                newKey
            }

        iv = StorageAccess.getString("key_osnotification_encryption_iv", null)
            ?: run {
                val bytes = ByteArray(16) // 128 bits = 16 bytes
                val secureRandom = SecureRandom()
                secureRandom.nextBytes(bytes)
                val newIv = Base64.encodeToString(bytes, Base64.DEFAULT)

                Logger.d("create iv")
                StorageAccess.putString("key_osnotification_encryption_iv", newIv)
                newIv
            }
    }

    fun createCipher(): TextCipher {
        return AesTextCipher.Companion.AesTextCipherFactory.create(key, iv)
    }
}
