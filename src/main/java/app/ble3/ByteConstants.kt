@file:JvmName("ByteConstants")

package app.ble3

private val KEY_BYTES: ByteArray = byteArrayOf(0, 124)

/**
 * Callers receive the same array instance, so writes to it are visible to every caller.
 */
fun getKeyBytes(): ByteArray {
    return KEY_BYTES
}
