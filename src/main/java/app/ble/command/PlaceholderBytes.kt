package app.ble.command

// Two-byte value with all bits set
val placeholder: List<Byte> = listOf(0xFF.toByte(), 0xFF.toByte())
