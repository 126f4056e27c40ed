package app.notification2

import app.ble.command.placeholder

/**
 * Mediation ids of the OS notification reading.
 */
object SupportedApps {
    /**
     * Sent as the source of this feature's play requests; the mediator answers to it.
     */
    val keyBytes: ByteArray = byteArrayOf(0x7d, 0)

    /**
     * First bytes of the target ids this feature answers to: its own and the one a batch reset
     * goes to.
     */
    val ids: List<Byte> = listOf(keyBytes.first(), placeholder.first())
}
