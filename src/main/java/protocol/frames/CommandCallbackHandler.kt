package protocol.frames

import app.ble.CommandCallback
import app.message.RawMessageFactory

/** Tells the autoplay link which notified frames are replies to its queued commands. */
object CommandCallbackHandler : CommandCallback {
    override fun accepts(rawData: ByteArray?): Boolean = RawMessageFactory.isReply(rawData)
}
