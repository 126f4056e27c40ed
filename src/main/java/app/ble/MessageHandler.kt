/*
 * Declares a single callback for receiving android.os.Message instances.
 */
package app.ble

import android.os.Message

interface MessageHandler {
    fun handleMessage(message: Message)
}
