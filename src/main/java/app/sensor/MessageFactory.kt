/*
 * Turns a received byte array into a typed message chosen by its first byte, with separate tables
 * for sensor and control traffic. Empty input or an unlisted first byte yields null.
 */
package app.sensor

import packet.ActivityDataPacket
import packet.ClientIdPacket
import packet.DevicePacket
import packet.DictionaryPacket
import packet.SettingsPacket
import sensormessage.Type01Message
import sensormessage.Type10Message
import sensormessage.Type11Message
import sensormessage.Type70Message
import sensormessage.Type72Message
import sensormessage.TypeE0Message

internal object MessageFactory {
    fun parseSensor(rawData: ByteArray): RawMessage? {
        if (rawData.isEmpty()) return null
        // Byte.toInt sign-extends, so first bytes of 0x80 and above arrive negative, while 0x01
        // through 0x72 match as written.
        return when (rawData[0].toInt()) {
            0x01 -> Type01Message(rawData)
            0x10 -> Type10Message(rawData)
            0x11 -> Type11Message(rawData)
            0x72 -> Type72Message(rawData)
            0x70 -> Type70Message(rawData)
            // 0xE0.toByte().toInt() is -32, matching a first byte of 0xE0 after sign extension.
            0xE0.toByte().toInt() -> TypeE0Message(rawData)
            else -> null
        }
    }

    fun parseControl(rawData: ByteArray): RawMessage? {
        if (rawData.isEmpty()) return null
        // The same first byte can mean a different type here: 0x10 gives ClientIdPacket instead of
        // Type10Message.
        return when (rawData[0].toInt()) {
            0x01 -> ActivityDataPacket(rawData)
            0x12 -> DictionaryPacket(rawData)
            0x10 -> ClientIdPacket(rawData)
            0x72 -> DevicePacket(rawData)
            0x70 -> SettingsPacket(rawData)
            else -> null
        }
    }
}
