/*
 * Gives each message kind a distinct one-byte code, from 0x01 to 0x08, exposed as code.
 */
package app.ble.command

internal enum class MessageType(val code: Byte) {
    REQUEST_PLAY(0x01),
    REQUEST_PLAY_RESPONSE(0x02),
    REQUEST_STATUS(0x03),
    STATUS_UPDATE(0x04),
    FINISH_PLAY(0x05),
    STOP(0x06),
    SESSION_TIMEOUT(0x07),
    BATCH_RESET_EVENT(0x08)
}
