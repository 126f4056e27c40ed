/*
 * Encrypts and decrypts log text with AES/CBC/PKCS7, using a key that a KeyManager looks up by
 * alias, and can delete that key. Encryption creates the key on first use and returns a LogEntry
 * holding the IV and the Base64 ciphertext. Decryption needs that same IV and ciphertext and fails
 * when no key exists yet. Every failure is logged under a short tag and rethrown as
 * AnalyticsExecutionException, with the alias in the message.
 */
package analytics.upload;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;

import analytics2.AnalyticsLogger;
import entity.LogEntry;
import com.draratro.csx.quiver.analytics.exception.AnalyticsExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class LogEncryptor {
    private static final String logTag = "l";

    /**
     * Keys are not cached here; each call asks the KeyManager again.
     */
    private final KeyManager keyManager;

    public LogEncryptor(@NonNull KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    /**
     * Generates a new key if one does not exist and returns the encrypted log object.
     *
     * @param alias alias of the key
     * @param log log
     * @return encrypted log
     * @throws AnalyticsExecutionException if encryption fails.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @NonNull
    public LogEntry encrypt(@NonNull String alias, @NonNull String log) {

        Key key;

        try {
            key = keyManager.getKey(alias);
            // A null from getKey means no key exists for this alias, so one is generated; decrypt
            // must later use the same alias.
            if (key == null) {  // key has never been generated.
                key = keyManager.generateKey(alias);
            }
        } catch (GeneralSecurityException | IOException e) {
            AnalyticsLogger.getInstance().logSummary(logTag, "Failed to get or generate key for encryption.");
            AnalyticsLogger.getInstance().logDetails(logTag,
                    "Failed to get or generate key for encryption for table, %s. Details: %s",
                    alias,
                    e);
            throw new AnalyticsExecutionException("Failed to encrypt log for table, " + alias + ". Check getCause() for details.", e); // no recovery
        }

        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                                               KeyProperties.BLOCK_MODE_CBC + "/" +
                                               KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Init without an IV lets the provider pick a random IV, so encrypting the same text
            // twice gives different output; the IV is read back from the cipher parameters below.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            AlgorithmParameters parameters = cipher.getParameters();
            // Decrypt uses the same Encodings charset, so the text round-trips byte for byte.
            byte[] data = log.getBytes(Encodings.charset);

            // The IV is not prepended to the ciphertext; it is kept separately on the entry and
            // must be passed back to decrypt.
            byte[] iv = parameters.getParameterSpec(IvParameterSpec.class).getIV();
            String cipherText = Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT);

            LogEntry logEntry = new LogEntry();
            logEntry.setIv(iv);
            logEntry.setContent(cipherText);
            // Size counts the Base64 text, not the plaintext. For example, a 20-byte log pads to
            // 32 cipher bytes, which encode to 44 characters before the line breaks that
            // Base64.DEFAULT adds.
            logEntry.setSizeInBytes(cipherText.getBytes(Encodings.charset).length);

            return logEntry;

        } catch (GeneralSecurityException e) {
            AnalyticsLogger.getInstance().logSummary(logTag, "Failed to encrypt log.");
            AnalyticsLogger.getInstance().logDetails(logTag,
                    "Failed to encrypt log for table, %s. Details: %s",
                    alias,
                    e);
            throw new AnalyticsExecutionException("Failed to encrypt log for table, " + alias + ". Check getCause() for details.", e); // no recovery

        }
    }

    /**
     * Decrypt log object.
     *
     * @param alias alias of the key.
     * @return decrypted log.
     * @throws AnalyticsExecutionException if decryption fails or the key doesn't exist.
     */
    @NonNull
    public LogEntry decrypt(@NonNull String alias,
                                              @NonNull byte[] iv,
                                              @NonNull String cipherText) {

        Key key;

        try {
            // Decrypt only looks the key up; a null result goes to the else branch below instead
            // of generating a key.
            key = keyManager.getKey(alias);

        } catch (GeneralSecurityException | IOException e) {

            AnalyticsLogger.getInstance().logSummary(logTag, "Failed to get key for decryption.");
            AnalyticsLogger.getInstance().logDetails(logTag,
                    "Failed to get key for decryption for table, %s. Details: %s",
                    alias,
                    e);
            throw new AnalyticsExecutionException("Failed to decrypt log for table, " + alias + ". Check getCause() for details.", e); // no recovery

        }

        if (key != null) {

            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                                                   KeyProperties.BLOCK_MODE_CBC + "/" +
                                                   KeyProperties.ENCRYPTION_PADDING_PKCS7);

                // A wrong IV corrupts the first 16-byte block of output; an IV that is not 16
                // bytes long throws a GeneralSecurityException, which is caught below.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                // A wrong key or damaged ciphertext usually fails the padding check here with a
                // GeneralSecurityException; decoding uses the same Base64 flag as encrypt.
                byte[] values = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
                outputStream.write(values);

                String log = outputStream.toString(Encodings.charset.name());

                LogEntry logEntry = new LogEntry();
                logEntry.setContent(log);
                // Unlike encrypt, the size here is the plaintext byte length, and the IV is left
                // unset on the returned entry.
                logEntry.setSizeInBytes(log.getBytes(Encodings.charset).length);

                return logEntry;

            } catch (GeneralSecurityException | IOException e) {
                AnalyticsLogger.getInstance().logSummary(logTag, "Failed to decrypt log.");
                AnalyticsLogger.getInstance().logDetails(logTag,
                        "Failed to decrypt log for table, %s. Details: %s",
                        alias,
                        e);
                throw new AnalyticsExecutionException("Failed to decrypt log for table, " + alias + ". Check getCause() for details.", e); // no recovery

            }

        } else {

            AnalyticsLogger.getInstance().logSummary(logTag, "Key for decryption doesn't exist.");
            AnalyticsLogger.getInstance().logDetails(logTag,
                    "Key for decryption doesn't exist for table, %s.",
                    alias);
            // This path has no cause exception; the next encrypt call for this alias creates a new
            // key.
            throw new AnalyticsExecutionException("Failed to decrypt log since key doesn't exist for table, " + alias + ". Key will be generated on encryption.");// key will be generated on the subsequent encryption attempt.

        }
    }

    /**
     * Any GeneralSecurityException or IOException from the KeyManager is logged and rethrown as
     * AnalyticsExecutionException.
     */
    public void deleteKey(@NonNull String alias) {

        try {
            keyManager.deleteKey(alias);

        } catch (GeneralSecurityException | IOException e) {

            AnalyticsLogger.getInstance().logSummary(logTag, "Failed to delete key.");
            AnalyticsLogger.getInstance().logDetails(logTag,
                    "Failed to delete key for table, %s. Details: %s",
                    alias,
                    e);
            throw new AnalyticsExecutionException("Failed to delete key for table, " + alias + ". Check getCause() for details.", e); // no recovery
        }
    }
}
