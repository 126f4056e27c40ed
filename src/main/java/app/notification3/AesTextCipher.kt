/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS7 padding, and passes the ciphertext
 * around as Base64 text. The factory builds an instance and calls init with a Base64 key and IV.
 * init must run before encrypt or decrypt, because both Cipher objects stay uninitialised until
 * then.
 */
package app.notification3

import android.util.Base64
import app.log.Logger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class AesTextCipher : TextCipher {
    /**
     * Each direction has its own Cipher, so each one keeps the mode that init gave it.
     */
    private val encryptCipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")
    private val decryptCipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING")

    companion object {
        object AesTextCipherFactory {
            fun create(base64key: String, base64iv: String): TextCipher {
                val cipher = AesTextCipher()
                cipher.init(base64key, base64iv)
                return cipher
            }
        }
    }

    override fun encrypt(text: String): String {
        val bytes = encryptCipher.doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    override fun decrypt(text:String): String {
        return try {
            val bytes = decryptCipher.doFinal(Base64.decode(text, Base64.DEFAULT))
            bytes.decodeToString()
        }
        catch (exception: Exception) {
            // Any failure, such as invalid Base64, a wrong key or bad padding, returns an empty
            // string instead of throwing.
            Logger.w("decrypt $text fail: $exception")
            ""
        }
    }

    fun init(base64key: String, base64iv: String) {
        val key = SecretKeySpec(Base64.decode(base64key, Base64.DEFAULT), "AES")
        val iv = IvParameterSpec(Base64.decode(base64iv, Base64.DEFAULT))
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv)
        decryptCipher.init(Cipher.DECRYPT_MODE, key, iv)
    }
}
