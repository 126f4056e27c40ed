/*
 * Priority levels with byte and label; fromValue returns null when no byte matches.
 */
package app.status

enum class Priority(val command: Byte, val value: String) {
    PRIORITY_3(0x03, "Priority3"),
    PRIORITY_2(0x02, "Priority2"),
    PRIORITY_1(0x01, "Priority1");

    companion object {
        fun fromValue(command: Byte): Priority? = values().find { it.command == command }
    }
}
