/*
 * Keeps one shared storage in an atomic reference, holding null until something assigns it.
 */
package app.storage

import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

/**
 * SecureStorage保持
 */
object StorageHolder {
    val storage: AtomicRef<SecureStorage?> = atomic<SecureStorage?>(null)
}
