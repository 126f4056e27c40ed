package app.storage

import ll.b_2
import ll.c_2

/**
 * SecureStorage保持
 */
object StorageHolder {
    /**
     * This is built from null and typed nullable, so every reader has to handle a missing storage.
     */
    val storage: c_2<SecureStorage?> = b_2.c<SecureStorage?>(null)
}
