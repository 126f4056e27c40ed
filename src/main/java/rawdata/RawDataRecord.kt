package rawdata

import app.sensor.RawMessage as BaseRawMessage

/**
 * Both properties recompute on every read, with no caching.
 */
abstract class RawDataRecord(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun loadBytes(): ByteArray
    /**
     * A new loadBytes call runs on each access.
     */
    val bytes: ByteArray get() = loadBytes()

    abstract fun checkValid(): Boolean
    val isValid: Boolean get() = checkValid()
}
