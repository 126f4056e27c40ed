/*
 * Manages AES keys in the Android Keystore, addressed by alias. Each call loads the keystore
 * afresh, so no keystore state is held between calls. Generated keys serve both encryption and
 * decryption, using CBC with PKCS7 padding.
 */
package analytics.upload;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * AES keys for the stored logs, kept in the Android Keystore under one alias per table.
 */
public class KeyManager {
    private static final String KEY_STORE = "AndroidKeyStore";

    @NonNull
    private KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The keystore must be loaded before use. AndroidKeyStore takes no input stream, hence
        // null.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Null when no key was generated for the alias yet.
     */
    @Nullable
    public Key getKey(@NonNull String alias) throws GeneralSecurityException, IOException {
        // Keystore entries here carry no password, so null is passed.
        return loadKeyStore().getKey(alias, null);
    }

    @NonNull
    public Key generateKey(@NonNull String alias) throws GeneralSecurityException, IOException {
        // Naming the AndroidKeyStore provider makes the key get generated and stored inside the
        // keystore under the alias.
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        return generator.generateKey();
    }

    public void deleteKey(@NonNull String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = loadKeyStore();
        // Checking the alias first makes deleting a missing key a no-op.
        if (keyStore.containsAlias(alias)) {
            keyStore.deleteEntry(alias);
        }
    }
}
