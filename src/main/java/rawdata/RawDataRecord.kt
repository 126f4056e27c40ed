/*
 * Base raw message whose subclasses supply a payload and a flag, which are exposed read-only as
 * bytes and isValid.
 */
package rawdata

import app.sensor.RawMessage as BaseRawMessage

abstract class RawDataRecord(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract var payload: ByteArray?
    val bytes: ByteArray? get() = payload

    abstract var flag: Boolean
    val isValid: Boolean get() = flag
}
