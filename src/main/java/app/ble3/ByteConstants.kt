/*
 * Exposes one shared byte array through a field, a property and a function. All three return the
 * same instance, so writing into it changes it for every caller.
 */
package app.ble3

object ByteConstants {
    val KEY_BYTES: ByteArray = byteArrayOf(0, 124)

    val keyBytes: ByteArray
        get() = KEY_BYTES

    fun ownAppId(): ByteArray = KEY_BYTES
}
