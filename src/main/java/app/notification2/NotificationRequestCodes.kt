package app.notification2

import kotlin.random.Random

/**
 * Request codes for activities started for a result: two random bytes, so that the code read
 * from them stays within 0..0xFFFF.
 */
object NotificationRequestCodes {
    fun create(): ByteArray = Random.nextBytes(2)
}
