/*
 * A raw message subtype whose payload property calls the subclass's readPayload on every read.
 */
package app.payload

abstract class RawDataPacket(
    rawData: ByteArray,
) : app.sensor.RawMessage(rawData) {

    abstract fun readPayload(): ByteArray?

    val payload: ByteArray?
        get() = readPayload()
}
