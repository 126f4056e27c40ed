package app.body

import app.sensor.RawMessage as BaseRawMessage

/** A reply that carries only the client id. */
abstract class RawBody(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun getData(): ByteArray?
}
