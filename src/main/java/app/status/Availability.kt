/*
 * Maps each availability state to a text value and a command byte; fromValue returns null for
 * unmatched bytes.
 */
package app.status

enum class Availability(val value: String, val command: Byte) {
    NEUTRAL("NEUTRAL", 0x01),
    BREAKING_TIME("BREAKING_TIME", 0x02),
    DND("DND", 0x03),
    OFFLINE("OFFLINE", 0x04),
    UNDEFINED("UNDEFINED", 0x05);

    companion object {
        fun fromValue(command: Byte): Availability? {
            return Availability.values().find { it.command == command }
        }
    }
}
