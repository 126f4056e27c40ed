/*
 * Frame type byte values, written first and checked first by AppLinkageCodec.
 */
package app.ble.command

enum class CommandType(val code: Byte) {
    AUTO_TRIGGER(0x01),
    MEDIATION(0x02),
    ;
}
