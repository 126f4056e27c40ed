/*
 * Keeps one AutoPlayService per exact address string, synchronizing on the map so concurrent
 * callers get the same instance. A service removes itself through release when its connection
 * ends.
 */
package app.autoplay

import android.content.Context

internal object ServiceRegistry {
    private val services = HashMap<String, AutoPlayService>()
    fun getOrCreate(
        context: Context,
        deviceBluetoothAddress: String,
        clientId: ByteArray
    ): AutoPlayService? {
        synchronized(services) {
            val existing = services[deviceBluetoothAddress]
            if (existing == null) {
                val created =
                    AutoPlayService.create(context, deviceBluetoothAddress, clientId)
                // A null result from create is returned without caching, and an empty address is
                // never cached; addresses that differ only in case get separate services.
                if (created != null && deviceBluetoothAddress.isNotEmpty())
                    services[deviceBluetoothAddress] =
                        created
                return created
            }
            return existing
        }
    }

    fun release(deviceBluetoothAddress: String) {
        synchronized(services) { services.remove(deviceBluetoothAddress) }
    }
}
